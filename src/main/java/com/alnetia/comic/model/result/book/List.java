package com.alnetia.comic.model.result.book;

import com.google.gson.annotations.Expose;

public class List {

   @Expose
   private Integer Id;

   @Expose
   private String Title;

   @Expose
   private String Author;

   @Expose
   private String FrontCover;

   @Expose
   private String Explain;

   @Expose
   private String SerializedState;

   @Expose
   private Integer ClassifyId;

   @Expose
   private Integer LastChapterNo;

   @Expose
   private LastChapter LastChapter;

   // set by the app, not by the server
   public boolean isSubscribed;
   public boolean isUpdating;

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
    *     The Author
    */
   public String getAuthor() {
       return Author;
   }

   /**
    * 
    * @return
    *     The FrontCover
    */
   public String getFrontCover() {
       return FrontCover;
   }

   /**
    * 
    * @return
    *     The Explain
    */
   public String getExplain() {
       return Explain;
   }

   /**
    * 
    * @return
    *     The SerializedState
    */
   public String getSerializedState() {
       return SerializedState;
   }

   /**
    * 
    * @return
    *     The ClassifyId
    */
   public Integer getClassifyId() {
       return ClassifyId;
   }

   /**
    * 
    * @return
    *     The LastChapterNo
    */
   public Integer getLastChapterNo() {
       return LastChapterNo;
   }

   /**
    * 
    * @return
    *     The LastChapter
    */
   public LastChapter getLastChapter() {
       return LastChapter;
   }

   public void setLastChapter(LastChapter lastChapter) {
       LastChapter = lastChapter;
   }

   /**
    * Two books are the same book when their Ids are equal.
    */
   @Override
   public boolean equals(Object o) {
       if (!(o instanceof List)) {
           return false;
       }
       Integer id = ((List) o).Id;
       return Id == null ? id == null : Id.equals(id);
   }

   @Override
   public int hashCode() {
       return Id == null ? 0 : Id.hashCode();
   }

}
