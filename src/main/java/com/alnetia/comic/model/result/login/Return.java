/*
 * The login answer's Return part: the user's id and email, filled by Gson from the exposed fields.
 */
package com.alnetia.comic.model.result.login;

import com.google.gson.annotations.Expose;

public class Return {

   @Expose
   private Long Id;

   @Expose
   private String Email;

   /**
    * 
    * @return
    *     The Id
    */
   public Long getId() {
       return Id;
   }

   /**
    * 
    * @return
    *     The Email
    */
   public String getEmail() {
       return Email;
   }

}
