/*
 * Gson-mapped wrapper for the slider reply. The list starts empty, so getList returns an empty
 * list rather than null when the key is absent, unless setList stores null.
 */
package com.alnetia.comic.model.result.slider;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SliderList {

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

   /**
    * 
    * @param List
    *     The List
    */
   public void setList(java.util.List<List> List) {
       this.List = List;
   }

}
