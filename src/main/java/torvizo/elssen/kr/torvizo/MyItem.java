/*
 * Mutable holder whose fields default to 0 or null until set; nothing is validated, so any int or
 * string is accepted.
 */
package torvizo.elssen.kr.torvizo;

/**
 * One list row: an interval in minutes (SelectView) or one stored reading (graph lists).
 */
public class MyItem {
   int min;
   int year;
   String date1;
   String date2;
   String data;
   /**
    * A plain int; this class gives it no fixed set of values.
    */
   int check;

   public int getMin() {
      return min;
   }

   public void setMin(int min) {
      this.min = min;
   }

   public int getYear() {
      return year;
   }

   public void setYear(int year) {
      this.year = year;
   }

   public String getDate1() {
      return date1;
   }

   public void setDate1(String date1) {
      this.date1 = date1;
   }

   public String getDate2() {
      return date2;
   }

   public void setDate2(String date2) {
      this.date2 = date2;
   }

   public String getData() {
      return data;
   }

   public void setData(String data) {
      this.data = data;
   }

   public int getCheck() {
      return check;
   }

   public void setCheck(int check) {
      this.check = check;
   }
}
