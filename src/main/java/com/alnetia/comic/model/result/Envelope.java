package com.alnetia.comic.model.result;

import com.google.gson.annotations.Expose;

/**
 * The envelope of the site's answers: IsError, ErrCode, ErrMsg and the Return part R.
 */
public class Envelope<R> {

   @Expose
   private Boolean IsError;

   @Expose
   private String ErrCode;

   @Expose
   private String ErrMsg;

   @Expose
   private R Return;

   /**
    * 
    * @return
    *     The IsError
    */
   public Boolean getIsError() {
       return IsError;
   }

   /**
    * 
    * @return
    *     The ErrCode
    */
   public String getErrCode() {
       return ErrCode;
   }

   /**
    * 
    * @return
    *     The ErrMsg
    */
   public String getErrMsg() {
       return ErrMsg;
   }

   /**
    * 
    * @return
    *     The Return
    */
   public R getReturn() {
       return Return;
   }

}
