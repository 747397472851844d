/*
 * Gson shape of the registration answer; only its error code is mapped.
 */
package com.alnetia.comic.model.result.register;

import com.google.gson.annotations.Expose;

public class RegisterMessage {

   @Expose
   private String ErrCode;

   /**
    * 
    * @return
    *     The ErrCode
    */
   public String getErrCode() {
       return ErrCode;
   }

}
