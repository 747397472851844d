/*
 * Unpaged Return part of the latest-chapters answer: a plain list of chapter entries, starting
 * empty before Gson fills it.
 */
package com.alnetia.comic.model.result.refresh;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Return {

   @Expose
   private java.util.List<List> List = new ArrayList<List>();

   /**
    * 
    * @return
    *     The List
    */
   public java.util.List<List> getList() {
       return List;
   }

}
