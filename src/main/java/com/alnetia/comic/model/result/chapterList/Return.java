package com.alnetia.comic.model.result.chapterList;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Return {

   @Expose
   private java.util.List<List> List = new ArrayList<List>();

   @Expose
   private Integer PageIndex;

   @Expose
   private Integer ListCount;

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
