/*
 * Draws a one-day line chart of temperature, humidity or light readings and labels the reading
 * under a touch cursor. Callers pick the series with setKind, adjust axis limits through the
 * setters, and feed readings with addPoint, which appends to before and redraws; pointRemove
 * empties it. onDraw maps X over an 86400-second day onto the width and Y between the active min
 * and max onto the height. The touch listener stores the finger's X in x for the next draw. Sizes
 * scale from a 600-pixel reference width.
 */
package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GraphView extends View  {
	Point ptStart = new Point();

	Canvas canvas;
	public static final int GRAPH_TEMP = 0;
	public static final int GRAPH_HUM = 1;
	public static final int GRAPH_LUX = 2;
	
	int windowWidth = 600;
	int windowHeight  = 600;
	int kind = 0;
	
	int dwm  = 0;
	/**
	 * Axis limits in display units; each max must exceed its min for onDraw's pixels-per-unit
	 * factor to come out positive and finite.
	 */
	int minTemp = -10, maxTemp = 50;
	int minHum = 10, maxHum = 90;
	int minLux = 0, maxLux = 1000;

	/**
	 * onDraw connects each entry to the next in list order; entries are not sorted by X.
	 */
	ArrayList<GraphPoint> before = new ArrayList<GraphPoint>();
	ArrayList<GraphPoint> after = new ArrayList<GraphPoint>();
	
	
	float x = 0; // 선택한 포인트 추적
	
	public int getDwm() {
		return dwm;
	}

	public void setDwm(int dwm) {
		this.dwm = dwm;
	}

	public int getMaxHum() {
		return maxHum;
	}

	public void setMaxHum(int maxHum) {
		this.maxHum = maxHum;
	}
	
	void init() {
		
	}
	
	public GraphView(Context context) {
		super(context);
		setOnTouchListener(onT);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(onT);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(onT);

	}

	public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setOnTouchListener(onT);

	}
	
	
	public int getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(int minTemp) {
		this.minTemp = minTemp;
	}

	public int getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(int maxTemp) {
		this.maxTemp = maxTemp;
	}
	

	public int getMinHum() {
		return minHum;
	}

	public void setMinHum(int minHum) {
		this.minHum = minHum;
	}



	void setKind(int _kind){
		kind = _kind;
	}
	
	int getKind() {
		return kind;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	  super.onWindowFocusChanged(hasWindowFocus);
	  Log.v("mtj", "viewchange" );
	  // The real size is copied here on each focus change, so drawing and scaling use the 600x600
	  // defaults until the first change.
	  windowWidth = this.getWidth();
	  windowHeight = this.getHeight();
	  Log.v("mtj", "width - " + windowWidth + ", height-" + windowHeight);
	}

	void pointRemove() {
		before.clear();
		invalidate();
	}
	
	void addPoint(int x, int y, String _date) {
		GraphPoint gp = new GraphPoint();
		gp.setX(x);
		gp.setY(y);
		gp.setDate(_date);
		before.add(gp);
		invalidate();
	}
	
	int paintWidthReset(int t) {
    	// Multiplies before dividing so integer math keeps precision: with a 1080-pixel width,
    	// paintWidthReset(30) gives 1080*30/600 = 54.
    	return  windowWidth * t / 600 ;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint pntLine = new Paint();
		pntLine.setColor(Color.rgb(230, 230, 230));
		pntLine.setStrokeWidth(paintWidthReset(2));
		pntLine.setAntiAlias(true);
		
		Paint pntSelect = new Paint();
		pntSelect.setColor(Color.rgb(0, 0, 0));
		pntSelect.setStrokeWidth(paintWidthReset(3));
		pntSelect.setAntiAlias(true);
		
		
		Paint pntText = new Paint();
		pntText.setColor(Color.rgb(0, 0, 0));
		pntText.setStrokeWidth(paintWidthReset(3));
		pntText.setTextSize(paintWidthReset(30));
		pntText.setAntiAlias(true);
		
		
		canvas.drawLine(x, 0, x, windowHeight, pntSelect);


		canvas.drawLine( 0, windowHeight / 2, windowWidth, windowHeight / 2, pntLine);
		
		// Integer division can leave a strip on the right: width 1000 gives 41-pixel hours, so the
		// 25th grid line sits at 984.
		int hour = windowWidth / 24;
		for(int i = 0; i < 25; i++) {
			canvas.drawLine(  hour * i, 0, hour * i, windowHeight, pntLine);
		}
		
		// tempY is pixels per display unit, fm divides raw Y into display units, and min is the
		// value drawn at the bottom edge; these defaults apply only when kind matches no case
		// below.
		float tempY = windowHeight / 30.0F;
		float fm = 10;
		int min = 10;
		Paint pnt = new Paint();
		switch(kind) {
		case GRAPH_TEMP:
			pnt.setColor(Color.rgb(255, 177, 183));  // 온도
			tempY = (float) windowHeight / (maxTemp - minTemp);
			Log.v("graph", "tempY-" + tempY);
			fm = 10;
			min = minTemp;
			break;
		case GRAPH_HUM:
			pnt.setColor(Color.rgb(0, 193, 217));
			tempY = (float) windowHeight / (maxHum - minHum);
			Log.v("graph", "humY-" + tempY);
			fm = 1;
			min = minHum;
			break;
		case GRAPH_LUX:
			pnt.setColor(Color.rgb(255, 220, 50));
			tempY = (float) windowHeight / (maxLux - minLux);
			Log.v("graph", "LuxY-" + tempY);
			fm = 1;
			min = minLux;
			break;
		}

		pnt.setStrokeWidth(paintWidthReset(6));
		
		int check_i = -1; //값을 표시할 used Int
		switch(kind) {
		
		default :
			// 좌표 표시
			
			for(int i = 1; i < before.size(); i++) {
				// X is mapped from seconds of the day onto the width: with width 600, a point at
				// 43200 lands at pixel 300.
				int beforeX = before.get(i-1).getX() * windowWidth / 86400;
				// Canvas Y grows downward, so the value is flipped: with height 600 and range
				// -10..50 (10 px per degree), raw 250 becomes 25.0, which is 35 degrees above the
				// minimum, or 350 px, and is drawn at 250.
				int beforeY = windowHeight - (int) (((before.get(i-1).getY() / fm) - min) * tempY);
				int afterX = before.get(i).getX() * windowWidth / 86400;
				int afterY = windowHeight - (int) (((before.get(i).getY() / fm) - min) * tempY);
				
					canvas.drawLine(
							beforeX, 
							beforeY, 
							afterX,
							afterY,
							pnt);
					
					// A point counts as selected when it lies strictly within 5 scaled pixels of
					// the cursor; later matches overwrite earlier ones, so the last qualifying
					// point in the list is labelled.
					if(x - paintWidthReset(5) < beforeX && x + paintWidthReset(5) > beforeX) {
						check_i = i-1;
					}
					if(x - paintWidthReset(5) < afterX && x + paintWidthReset(5) > afterX) {
						check_i = i;
					}
			}
			
			final int i=before.size()-1;
			if(before.size() > 0) {
				// The marker ring is drawn at the first entry of the list: a coloured disc of
				// radius 6 with a white disc of radius 4 on top.
				int afterX = before.get(0).getX() * windowWidth / 86400;
				int afterY = windowHeight - (int) (((before.get(0).getY() / fm) - min) * tempY);
				pnt.setAntiAlias(true);
				canvas.drawCircle(afterX,
						afterY, 
						paintWidthReset(6), pnt);

				Paint pntCircle = new Paint();
				pntCircle.setColor(Color.WHITE);
				pntCircle.setStrokeWidth(paintWidthReset(2));
				pntCircle.setAntiAlias(true);
				canvas.drawCircle(afterX, 
						afterY, 
						paintWidthReset(4), 
						pntCircle);
				// With a single point the segment loop never runs, so the selection test is
				// repeated here for that point.
				if(before.size() == 1) {
				
					if(x - paintWidthReset(5) < afterX && x + paintWidthReset(5) > afterX) {
						check_i = 0;
					}
				}
				if(check_i >= 0) {
					// Past two thirds of the width the labels move to the left of the cursor so
					// they stay inside the view; otherwise they start 10 scaled pixels to its
					// right.
					if(x > windowWidth * 2 / 3) {
						switch(kind) {
						case GRAPH_TEMP:
							// Only the temperature value is divided by fm; humidity and light use
							// fm 1, so their raw Y is printed as is.
							canvas.drawText(before.get(check_i).getY() / fm + "℃", x - paintWidthReset(100), windowHeight / 4, pntText);
							break;
						case GRAPH_HUM:
							canvas.drawText(before.get(check_i).getY() + "%", x - paintWidthReset(70), windowHeight / 4, pntText);
							break;
						case GRAPH_LUX:
							canvas.drawText(before.get(check_i).getY() + "lx", x - paintWidthReset(90), windowHeight / 4, pntText);
							break;
						}
						canvas.drawText(before.get(check_i).getDate() + "", x - paintWidthReset(170), windowHeight / 4 + paintWidthReset(30), pntText);
					} else {
						switch(kind) {
						case GRAPH_TEMP:
							canvas.drawText(before.get(check_i).getY() / fm + "℃", x + paintWidthReset(10), windowHeight / 4, pntText);
							break;
						case GRAPH_HUM:
							canvas.drawText(before.get(check_i).getY() + "%", x + paintWidthReset(10), windowHeight / 4, pntText);
							break;				
						case GRAPH_LUX:
							canvas.drawText(before.get(check_i).getY() + "lx", x + paintWidthReset(10), windowHeight / 4, pntText);
							break;
						}
						canvas.drawText(before.get(check_i).getDate() + "", x + paintWidthReset(10), windowHeight / 4 + paintWidthReset(30), pntText);
					}
				}
			}
			switch(kind) {
			case GRAPH_TEMP:
				canvas.drawText(maxTemp + "℃", 5, paintWidthReset(30), pntText);
				canvas.drawText(minTemp + "℃" , 5, windowHeight - 10, pntText);
				break;
			case GRAPH_HUM:
				canvas.drawText(maxHum + "%", 5, paintWidthReset(30), pntText);
				canvas.drawText(minHum + "%", 5, windowHeight - 10, pntText);
				break;
			case GRAPH_LUX:
				canvas.drawText(maxLux + "lx", 5, paintWidthReset(30), pntText);
				canvas.drawText(minLux + "lx", 5, windowHeight - 10, pntText);
				break;
			}
						
			break;
		}

	}

	/**
	 * Any down, move or up event moves the cursor and redraws. Returning true keeps the rest of
	 * the gesture coming to this listener; other actions return false.
	 */
	View.OnTouchListener onT = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			int actionType = e.getAction();
			boolean result = false;
			switch (actionType) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP: {
				x = e.getX();
				invalidate();
				Log.v("graph", "x - " + x);

				result = true;
				break;
			}
			default:
				break;
			}
			return result;
		}
	};

}
