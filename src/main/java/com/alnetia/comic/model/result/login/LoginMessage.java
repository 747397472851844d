/*
 * Gson shape of the login answer: an error code and a Return part with the user's id and email,
 * which User copies.
 */
package com.alnetia.comic.model.result.login;

import com.google.gson.annotations.Expose;

public class LoginMessage {

   @Expose
   private String ErrCode;

   @Expose
   private Return Return;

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
    *     The Return
    */
   public Return getReturn() {
       return Return;
   }

}
