/*
 * Binds a list of MyItem records to rows that show a year, two dates and a data text. It reuses
 * recycled row views through a ViewHolder kept in the view tag. Rows whose check value is 0 are
 * drawn white and all others yellow. The separator bar is hidden only on the first row.
 */
package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter_list extends BaseAdapter{
   Context context;
   int layout;
   ArrayList<MyItem> data;
   ViewHolder holder;
   SharedPreferences pref;

   public MyAdapter_list(Context context, int layout, ArrayList<MyItem> data) {
      this.context = context;
      this.layout = layout;
      this.data = data;
   }

   public int getCount() {
      return data.size();
   }

   /**
    * Returns the position itself, not the MyItem, so callers must index data themselves.
    */
   public Object getItem(int position) {
      return position;
   }

   public long getItemId(int position) {
      return position;
   }
   
   public View getView(final int position, View cView, ViewGroup parent) {
      // Inflates and looks up the child views only when no recycled view is supplied; the holder
      // stored as the tag spares later calls those lookups.
      if (cView == null) {
         LayoutInflater vi = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         cView = vi.inflate(layout, null);
         holder = new ViewHolder();
         holder.tv_year = (TextView)cView.findViewById(R.id.tv_year);
         holder.tv_data = (TextView)cView.findViewById(R.id.tv_data);
         holder.tv_date1 = (TextView)cView.findViewById(R.id.tv_date1);
         holder.tv_date2 = (TextView)cView.findViewById(R.id.tv_date2);
         holder.tv_line = (TextView)cView.findViewById(R.id.list_bar);
         cView.setTag(holder);
      } else {
         holder = (ViewHolder)cView.getTag();
      }
      
      // Prefixing an empty string turns the year into a String before it reaches setText.
      holder.tv_year.setText(""+data.get(position).getYear());
      holder.tv_date1.setText(data.get(position).getDate1());
      holder.tv_date2.setText(data.get(position).getDate2());
      holder.tv_data.setText(data.get(position).getData());
      // Both branches set every color because a recycled view still carries the colors of the row
      // it last showed.
      if(data.get(position).getCheck() == 0){
         holder.tv_year.setTextColor(Color.WHITE);
         holder.tv_date1.setTextColor(Color.WHITE);
         holder.tv_date2.setTextColor(Color.WHITE);
         holder.tv_data.setTextColor(Color.WHITE);
      }
      else {
         holder.tv_year.setTextColor(Color.YELLOW);
         holder.tv_date1.setTextColor(Color.YELLOW);
         holder.tv_date2.setTextColor(Color.YELLOW);
         holder.tv_data.setTextColor(Color.YELLOW);
      }
      
      // no separator line above the first row
      if(position == 0){
    	  holder.tv_line.setVisibility(View.GONE);
      }
      else {
    	  // Visibility is set back here because a recycled view may come from row 0, where the bar
    	  // was hidden.
    	  holder.tv_line.setVisibility(View.VISIBLE);
      }
      
      return cView;
   }
   /**
    * Returns a new bitmap rotated by degree using a filtered matrix transform; at 90 degrees a
    * 100x50 source becomes 50x100.
    */
   public Bitmap rotateImage(Bitmap src, float degree) {
      Matrix matrix = new Matrix();
      matrix.postRotate(degree);
      return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
  } 
   
   class ViewHolder{
      TextView tv_year, tv_date1, tv_date2, tv_data, tv_line;
   }
}
