package torvizo.elssen.kr.torvizo;

/**
 * One scanned sensor: its address and advertised name.
 */
public class MyItem_ble {
   String address;
   String name;

   public String getAddress() {
      return address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
