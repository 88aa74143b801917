package torvizo.elssen.kr.torvizo;

/**
 * One plotted reading: x in seconds of the day, y the value, date its label.
 */
public class GraphPoint {
	int x;
	int y;
	String date;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
