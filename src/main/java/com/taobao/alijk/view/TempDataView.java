/*
 * Plots a series of temperature readings as a line chart on a fixed 35.0 to 42.0 degree vertical
 * scale. setData copies temperatures out of measurement records, and caculateXY turns each reading
 * into pixel coordinates held in tempPoitX and tempPoitY; onSizeChanged reruns that mapping
 * whenever the view is resized. onDraw reads only those arrays and joins the valid points, either
 * bridging or breaking at gaps according to the flags given to setData. Readings that fail
 * isValidTemp get INVALID_COORDINATE in both arrays, and every drawing routine skips points whose
 * Y equals it.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.taobao.selvodor.business.out.TempMeasureData;
import com.taobao.selvodor.fd.intelligent.care.R;

public class TempDataView extends View{
	
	private static final String TAG = "PrePregnantTempDataView";
	
	/**
	 * Sentinel written into both coordinate arrays for rejected readings; the drawing loops test
	 * only the Y array against it.
	 */
	public static final int INVALID_COORDINATE = -1;
	
	private Context context;
	
	/**画笔*/
	private Paint pointPaint;
	private Paint linePaint;
	
	/**宽度、高度*/
	private int widthWithoutPadding;
	private int heightWithoutPadding;
	
	private int availableWidth;
	private int leftTextSize;

	private DisplayMetrics displayMetrics;
	
	/**
	 * Sets the horizontal spacing independently of how many readings there are: the usable width
	 * is split into pointCount - 1 equal gaps.
	 */
	private int pointCount = 7;   //数据个数
	
	private float[] tempPoitX;    //记录温度点的x坐标
	private float[] tempPoitY;    //记录温度点的y坐标
	private float perUnitX;       //记录每个基准温度的横坐标间隔长度
	private float perUnitY;       //记录每个基准温度的纵坐标间隔长度
	
	private int paddingLeft;
	private int paddingTop;
	
	private int tempCount;
	
	private int[] tempUnitCount;   //记录该温度距最高体温的基准个数
	
	private static final float MAX_TEMP = 42.0f;   //当前图表最高体温
	private static final float MIN_TEMP = 35.0f;   //当前图表最低体温
	
	private int pointRadius = 1;   //点的半径尺寸单位
	/**
	 * Used as the circle radius and as the point stroke width, and doubled for the line width;
	 * setData overwrites it with the raw value passed in.
	 */
	private int pointRadiusPx = 1; //点的半径尺寸单位为像素值
	
	/**
	 * 体温数据，未设置数据时使用默认值
	 */
    private float[] tempData = {35.0f, 36.1f, 37.2f, 36.5f, 38.0f, 38.5f, 42.0f};
    /**
     * Kept so that drawPoints can read each record's type; setData may leave it null.
     */
    private TempMeasureData[] originData;
    private Path linePath;
 
    private boolean needDrawLine;
    private boolean needBreakLine;
    
	public TempDataView(Context context) {
		super(context);
		this.context = context;
		initData();
		initPara();
	}
	
	public TempDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData();
		initPara();
	}
	
	public TempDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initData();
		initPara();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		log("initData");
	}
	
	/**
	 * 初始化画笔等参数
	 */
	private void initPara() {
		log("initPara");
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//消除画笔锯齿  
		pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointPaint.setStrokeWidth(pointRadiusPx);
		pointPaint.setColor(context.getResources().getColor(R.color.selvodor_ui_color_gray_999999));
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//消除画笔锯齿  
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(pointRadiusPx*2);//线宽为点半径的两倍
		linePaint.setAntiAlias(true);
		linePaint.setColor(context.getResources().getColor(R.color.selvodor_ui_color_gray_999999));
		linePath = new Path();
		
		// Padding is cached once here and used as the offset in caculateXY, while the plotting
		// span there reads the current padding on each call.
		paddingLeft = this.getPaddingLeft();
		paddingTop = this.getPaddingTop();
	}
	
	/**
	 * If originData is null or empty, the previous tempData stays in place. A null entry leaves 0
	 * in its slot, which isValidTemp rejects because it is below 35, so that slot plots no point.
	 */
	public void setData(TempMeasureData[] originData, int pointCount, int pointRadius, boolean needDrawLine, boolean needBreakLine) {
		this.originData = originData;
		pointRadiusPx = pointRadius;
		if(originData != null && originData.length >0) {
			tempData = new float[originData.length];
			for (int i = 0; i < originData.length; i++) {
				if(originData[i] != null) {
					tempData[i] = originData[i].temperature;
				}
			}
		}
		this.pointCount = pointCount;
		this.needDrawLine = needDrawLine;
		this.needBreakLine = needBreakLine;
		initData();
		// Before the first layout, getWidth and getHeight return 0; onSizeChanged recomputes the
		// coordinates once real sizes are known.
		caculateXY(getWidth(), getHeight());
		invalidate();
	}
	
	/**
	 * 设置图表的基本尺寸
	 */
	@Override
	protected void onMeasure(int width, int height) {
		super.onMeasure(width, height);
		log("onMeasure");
		// Re-applies the size that super.onMeasure already set, so measuring behaves like a plain
		// View.
		setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight());
	}

	/**
	 * 重置图表时，重新计算
	 */
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth,newHeight,oldWidth,oldHeight);
		log("onSizeChanged newWidth: "+newWidth+", newHeight: "+newHeight+", oldWidth: "+oldWidth+", oldHeight: "+oldHeight);
		// Coordinates are stored in pixels, so any size change makes them stale.
		caculateXY(newWidth, newHeight);
	}
	
	/**
	 * 计算各个点对应的坐标位置
	 * @param width
	 * @param height
	 */
	private void caculateXY(int width, int height) {
		log("caculateXY");
		// 70 is (42.0 - 35.0) * 10, so each vertical unit is a tenth of a degree and 35.0 maps to
		// the bottom of the plot.
		tempCount = 70;
		tempUnitCount = new int[tempData.length];
		log("data length:"+tempData.length);
		for(int i=0;i<tempUnitCount.length; i++) {
			// This is the distance below MAX_TEMP in tenths of a degree, rounded to the nearest
			// whole tenth.
			tempUnitCount[i] = Math.round((MAX_TEMP - tempData[i])*10.0f);
		}
		tempPoitY = new float[tempData.length];
		tempPoitX = new float[tempData.length];
		
		// For example, a height of 700 with no padding gives 10 px per tenth, so 36.5 (55 tenths
		// below 42.0) is drawn 550 px below the top.
		perUnitY = (float)(height-getPaddingTop()-getPaddingBottom())/tempCount;
		// For example, a width of 600 with pointCount 7 gives 100 px between points. X comes from
		// the array index, so readings past index pointCount - 1 fall beyond the right padding.
		perUnitX = (float)(width-getPaddingLeft()-getPaddingRight())/(pointCount -1);
		
		for(int i=0;i<tempPoitY.length;i++) {
			if(isValidTemp(tempData[i])) {
				tempPoitY[i] = perUnitY*tempUnitCount[i] + paddingTop;
				tempPoitX[i] = perUnitX*i + paddingLeft;
			} else {
				tempPoitY[i] = INVALID_COORDINATE;
				tempPoitX[i] = INVALID_COORDINATE;
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		log("onDraw");
		super.onDraw(canvas);
		
		//画线
        if(needDrawLine) {
        	if(needBreakLine) {
           	    drawBreakLines(canvas);	
            } else {
        	    drawConsecutiveLines(canvas);
           }
        }
	}
	
	/**
	 * Fills a circle at each valid point, green for records whose type is 1 and red otherwise; it
	 * indexes originData with tempData's indices.
	 */
	private void drawPoints(Canvas canvas) {
        for(int i=0; i<tempData.length; i++) {
        	if (tempPoitY[i] != INVALID_COORDINATE) {
        		if(originData[i].type == 1) {
        			pointPaint.setColor(getContext().getResources().getColor(R.color.selvodor_ui_color_green_f0fcfa));
        		} else {
        			pointPaint.setColor(getContext().getResources().getColor(R.color.selvodor_ui_color_red_fff3f5));
        		}
        		canvas.drawCircle(tempPoitX[i], tempPoitY[i], pointRadiusPx, pointPaint);
        	}
		}
	}
	
	/**
	 * Draws a segment only between readings at adjacent indices that are both valid. A valid point
	 * that follows an invalid one starts a new subpath and gets a dot instead, so valid, invalid,
	 * valid gives no segment and a dot at the third point.
	 */
	private void drawBreakLines(Canvas canvas) {
		boolean isPreNeedDrawLine = true;
		// A start value of length means no valid point was found, and in that case neither branch
		// below runs.
		int firstValidPointIndex = tempData.length;

		linePath.reset();
        for(int i=0; i<tempData.length; i++) {
        	if (tempPoitY[i] != INVALID_COORDINATE) {
        		firstValidPointIndex = i;
        		linePath.moveTo(tempPoitX[i], tempPoitY[i]);
        		break;
        	}
		}
        if(firstValidPointIndex < tempData.length-1) {
        	for(int i=firstValidPointIndex+1; i<tempData.length; i++) {
            	if (tempPoitY[i] != INVALID_COORDINATE) {
            		if(isPreNeedDrawLine) {
            			linePath.lineTo(tempPoitX[i], tempPoitY[i]);
            			//绘制
                        canvas.drawPath(linePath, linePaint);
                        linePath.moveTo(tempPoitX[i], tempPoitY[i]);
            		} else {
            			linePath.moveTo(tempPoitX[i], tempPoitY[i]);
            			canvas.drawCircle(tempPoitX[i], tempPoitY[i], pointRadiusPx, pointPaint);
            		}
            		isPreNeedDrawLine = true;
            	} else {
            		isPreNeedDrawLine = false;
            	}
    		}
        } else if(firstValidPointIndex == tempData.length-1) {
        	canvas.drawCircle(tempPoitX[firstValidPointIndex], tempPoitY[firstValidPointIndex], pointRadiusPx, pointPaint);
        }
	}
	
	private void drawLines(Canvas canvas) {
		int firstValidPointIndex = 0;
		
		linePath.reset();
        for(int i=0; i<tempData.length; i++) {
        	if (tempPoitY[i] != INVALID_COORDINATE) {
        		firstValidPointIndex = i;
        		linePath.moveTo(tempPoitX[i], tempPoitY[i]);
        		break;
        	}
		}
        if(firstValidPointIndex < tempData.length-1) {
        	for(int i=firstValidPointIndex+1; i<tempData.length; i++) {
            	if(tempPoitY[i] != INVALID_COORDINATE) {
            		linePath.lineTo(tempPoitX[i], tempPoitY[i]);
            		//绘制
                    canvas.drawPath(linePath, linePaint);
                    linePath.moveTo(tempPoitX[i], tempPoitY[i]);
            	}
            }
        }
	}
	
	/**
	 * Joins each valid point to the next valid one and bridges invalid readings, so valid,
	 * invalid, valid draws one straight segment from the first point to the third. If no reading
	 * is valid, the second loop finds nothing to draw.
	 */
	private void drawConsecutiveLines(Canvas canvas) {
		int firstValidPointIndex = 0;
		
		linePath.reset();
        for(int i=0; i<tempData.length; i++) {
        	if (tempPoitY[i] != INVALID_COORDINATE) {
        		firstValidPointIndex = i;
        		linePath.moveTo(tempPoitX[i], tempPoitY[i]);
        		break;
        	}
		}
        if(firstValidPointIndex < tempData.length-1) {
        	for(int i=firstValidPointIndex+1; i<tempData.length; i++) {
            	if (tempPoitY[i] != INVALID_COORDINATE) {
            		linePath.lineTo(tempPoitX[i], tempPoitY[i]);
            		//绘制
                    canvas.drawPath(linePath, linePaint);
                    linePath.moveTo(tempPoitX[i], tempPoitY[i]);
            	}
            }
        }
	}

	private void log(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * Accepts 35.0 to 42.0 inclusive, matching the 70-unit scale in caculateXY.
	 */
	private boolean isValidTemp(float temp) {
		if(temp == -1 || temp > MAX_TEMP || temp < MIN_TEMP) {
			return false;
		} else {
			return true;
		}
	}
}
