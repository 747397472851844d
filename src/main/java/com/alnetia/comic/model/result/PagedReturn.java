package com.alnetia.comic.model.result;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A paged Return part: the rows T of one page, the page asked for and the total number of rows.
 */
public class PagedReturn<T> {

   @Expose
   private java.util.List<T> List = new ArrayList<T>();

   @Expose
   private Integer PageIndex;

   @Expose
   private Integer ListCount;

   /**
    * 
    * @return
    *     The List
    */
   public java.util.List<T> getList() {
       return List;
   }

   /**
    * 
    * @return
    *     The PageIndex
    */
   public Integer getPageIndex() {
       return PageIndex;
   }

   /**
    * 
    * @return
    *     The ListCount
    */
   public Integer getListCount() {
       return ListCount;
   }

}
