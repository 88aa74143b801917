/*
 * Backs the scan list: each row shows one MyItem_ble's name and address in two text views. A row
 * layout is inflated only when no recycled view is passed in, and its lookups are cached in a
 * ViewHolder tag. The list is kept by reference, so getCount() follows its current size.
 */
package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter_ble extends BaseAdapter{
   Context context;
   int layout;
   ArrayList<MyItem_ble> data;
   ViewHolder holder;

   public MyAdapter_ble(Context context, int layout, ArrayList<MyItem_ble> data) {
      this.context = context;
      this.layout = layout;
      this.data = data;
   }

   public int getCount() {
      return data.size();
   }

   /**
    * Returns the index boxed as an Integer, not the MyItem_ble.
    */
   public Object getItem(int position) {
      return position;
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(final int position, View cView, ViewGroup parent) {
      if (cView == null) {
         LayoutInflater vi = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         cView = vi.inflate(layout, null);
         holder = new ViewHolder();
         holder.tv_name = (TextView)cView.findViewById(R.id.tv_name);
         holder.tv_address = (TextView)cView.findViewById(R.id.tv_address);
         cView.setTag(holder);
      } else {
         holder = (ViewHolder)cView.getTag();
      }

      holder.tv_name.setText(data.get(position).getName());
      holder.tv_address.setText(data.get(position).getAddress());

      return cView;
   }

   class ViewHolder{
      TextView tv_name, tv_address;
   }
}
