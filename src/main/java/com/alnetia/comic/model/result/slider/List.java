/*
 * One slider entry from the server: an id, a title and an image address, filled by Gson from the
 * exposed fields; it has no setters.
 */
package com.alnetia.comic.model.result.slider;

import com.google.gson.annotations.Expose;

public class List {

   @Expose
   private Integer Id;

   @Expose
   private String Title;

   @Expose
   private String Img;

   /**
    * 
    * @return
    *     The Id
    */
   public Integer getId() {
       return Id;
   }

   /**
    * 
    * @return
    *     The Title
    */
   public String getTitle() {
       return Title;
   }

   /**
    * 
    * @return
    *     The Img
    */
   public String getImg() {
       return Img;
   }

}
