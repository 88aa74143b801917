/*
 * Backs a ListView of interval choices: each row shows one MyItem's minutes followed by the minute
 * unit, inflating the row layout only for new rows and caching its text view in a ViewHolder tag.
 */
package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter{
   Context context;
   int layout;
   ArrayList<MyItem> data;
   /**
    * Reassigned on every getView call, so it refers to the row being bound only during that call.
    */
   ViewHolder holder;

   public MyAdapter(Context context, int layout, ArrayList<MyItem> data) {
      this.context = context;
      this.layout = layout;
      this.data = data;
   }

   public int getCount() {
      return data.size();
   }

   public Object getItem(int position) {
      // Returns the index boxed as an Integer, not the MyItem.
      return position;
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(final int position, View cView, ViewGroup parent) {
      // Recycled rows take their holder from the tag, skipping inflation and the view lookup.
      if (cView == null) {
         LayoutInflater vi = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         cView = vi.inflate(layout, null);
         holder = new ViewHolder();
         holder.tv_data = (TextView)cView.findViewById(R.id.tv_data);
         cView.setTag(holder);
      } else {
         holder = (ViewHolder)cView.getTag();
      }

      // written as time_btn shows it
      holder.tv_data.setText(data.get(position).getMin() + " 분");

      return cView;
   }

   class ViewHolder{
      TextView tv_data;
   }
}
