package com.alnetia.comic.model.result.book;

import com.google.gson.annotations.Expose;

public class BookList {

   @Expose
   private Boolean IsError;

   @Expose
   private String ErrCode;

   @Expose
   private String ErrMsg;

   @Expose
   private Return Return;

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
   public Return getReturn() {
       return Return;
   }

}
