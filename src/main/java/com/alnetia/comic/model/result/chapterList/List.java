package com.alnetia.comic.model.result.chapterList;

import com.google.gson.annotations.Expose;

public class List {

   @Expose
   private Integer Id;
   @Expose
   private String Title;
   @Expose
   private Integer Sort;
   @Expose
   private String FrontCover;
   @Expose
   private Object Images;
   @Expose
   private String RefreshTime;
   @Expose
   private String RefreshTimeStr;
   @Expose
   private Object Book;
   @Expose
   private String PostUser;
   @Expose
   private Integer ChapterNo;
   @Expose
   private Integer Reel;
   @Expose
   private Integer BookId;
   @Expose
   private Integer ChapterType;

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
    * @param Id
    *     The Id
    */
   public void setId(Integer Id) {
       this.Id = Id;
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
    * @param Title
    *     The Title
    */
   public void setTitle(String Title) {
       this.Title = Title;
   }

   /**
    * 
    * @return
    *     The Sort
    */
   public Integer getSort() {
       return Sort;
   }

   /**
    * 
    * @param Sort
    *     The Sort
    */
   public void setSort(Integer Sort) {
       this.Sort = Sort;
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
    * @param FrontCover
    *     The FrontCover
    */
   public void setFrontCover(String FrontCover) {
       this.FrontCover = FrontCover;
   }

   /**
    * 
    * @return
    *     The Images
    */
   public Object getImages() {
       return Images;
   }

   /**
    * 
    * @param Images
    *     The Images
    */
   public void setImages(Object Images) {
       this.Images = Images;
   }

   /**
    * 
    * @return
    *     The RefreshTime
    */
   public String getRefreshTime() {
       return RefreshTime;
   }

   /**
    * 
    * @param RefreshTime
    *     The RefreshTime
    */
   public void setRefreshTime(String RefreshTime) {
       this.RefreshTime = RefreshTime;
   }

   /**
    * 
    * @return
    *     The RefreshTimeStr
    */
   public String getRefreshTimeStr() {
       return RefreshTimeStr;
   }

   /**
    * 
    * @param RefreshTimeStr
    *     The RefreshTimeStr
    */
   public void setRefreshTimeStr(String RefreshTimeStr) {
       this.RefreshTimeStr = RefreshTimeStr;
   }

   /**
    * 
    * @return
    *     The Book
    */
   public Object getBook() {
       return Book;
   }

   /**
    * 
    * @param Book
    *     The Book
    */
   public void setBook(Object Book) {
       this.Book = Book;
   }

   /**
    * 
    * @return
    *     The PostUser
    */
   public String getPostUser() {
       return PostUser;
   }

   /**
    * 
    * @param PostUser
    *     The PostUser
    */
   public void setPostUser(String PostUser) {
       this.PostUser = PostUser;
   }

   /**
    * 
    * @return
    *     The ChapterNo
    */
   public Integer getChapterNo() {
       return ChapterNo;
   }

   /**
    * 
    * @param ChapterNo
    *     The ChapterNo
    */
   public void setChapterNo(Integer ChapterNo) {
       this.ChapterNo = ChapterNo;
   }

   /**
    * 
    * @return
    *     The Reel
    */
   public Integer getReel() {
       return Reel;
   }

   /**
    * 
    * @param Reel
    *     The Reel
    */
   public void setReel(Integer Reel) {
       this.Reel = Reel;
   }

   /**
    * 
    * @return
    *     The BookId
    */
   public Integer getBookId() {
       return BookId;
   }

   /**
    * 
    * @param BookId
    *     The BookId
    */
   public void setBookId(Integer BookId) {
       this.BookId = BookId;
   }

   /**
    * 
    * @return
    *     The ChapterType
    */
   public Integer getChapterType() {
       return ChapterType;
   }

   /**
    * 
    * @param ChapterType
    *     The ChapterType
    */
   public void setChapterType(Integer ChapterType) {
       this.ChapterType = ChapterType;
   }

}
