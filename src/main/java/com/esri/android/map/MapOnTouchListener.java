package com.esri.android.map;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Receive motion events from mapview and process them including pan, pinch zoom,
 * rotation, tap and long press.
 *
 */
public class MapOnTouchListener implements View.OnTouchListener, MapGestureDetector$OnGestureListener {

	/**
	 * NaN means no previous sample. computeScale() then returns 1.0, so the first measurement
	 * never produces a scale jump.
	 */
	private float prevDistance = Float.NaN;
	private double prevAngle = Double.NaN;
	/**
	 * The callout is hidden while two fingers are down and shown again on pinch up, only if it was
	 * visible at the start.
	 */
	private boolean calloutWasShown = false;
	/**When two fingers are touched on screen, the movement of at least one finger must
	 * reach this value before the pinch gesture is decided.*/
	public static int SENSITIVITY_TOLERANCE_INPIXEL = 5;
	/**The angle between a finger's movement and the initial line through both fingers needs to 
	 * reach this value to allow the rotation gesture*/
	public static int PINCH_ZOOM_TOLERANECE_INDEGREE = 60; 
	final MapGestureDetector gestureDetector;
	private boolean gestureDecided = false;
	final MapView mapView;

	/*Variables to store coordinates of the fingers*/
	private float prevX0 = Float.NaN, prevY0 = Float.NaN, prevX1, prevY1;
	/**
	 * gestureDecided and rotationDisabled are reset on each pointers-down. Once decided, the
	 * choice holds for the rest of that pinch.
	 */
	private boolean rotationDisabled = false;
	private double startRadians = Double.NaN;
	double startAngle;

	/**Constructs a MapOnTouchListener from with reference to the owner {@link MapView}
	 * 
	 * @param context current Context
	 * @param mapView the owner mapView
	 */
	public MapOnTouchListener(Context context, MapView mapView) {
		gestureDetector = new MapGestureDetector(context, this);
		this.mapView = mapView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		mapView.onPointerMove(from.getX(), from.getY(), to.getX(), to.getY());
		return true;
	}

	@Override
	public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
		mapView.handlePointerUp(from, to);
		return true;
	}

	@Override
	public boolean onPinchPointersDown(MotionEvent event) {
		if (mapView.getCallout().isShowing()) {
			mapView.getCallout().hide();
			calloutWasShown = true;
		}
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		mapView.onPointersDown(x0, y0, x1, y1);
		prevAngle = Double.NaN;
		prevDistance = Float.NaN;

		//Initialize all related parameters at the start of each sequence of pinch gestures
		prevX0 = event.getX(0);
		prevY0 = event.getY(0);
		prevX1 = event.getX(1);
		prevY1 = event.getY(1);
		/*store the angle in Radians first, and then convert it to Degrees*/
		startRadians = Math.atan2(prevY1 - prevY0, prevX1 - prevX0);
		/*The gesture is certain to be undecided at the beginning of the sequence*/
		gestureDecided = false;
		/*store the angle in Degrees*/
		startAngle = Math.toDegrees(startRadians);
		prevAngle = startAngle;
		prevDistance = (float) Math.sqrt((prevY1 - prevY0)
				* (prevY1 - prevY0) + (prevX1 - prevX0)
				* (prevX1 - prevX0));

		return true;
	}

	/** The angle between two directions folded into [0,180]: 174 and 0 are 6 apart. */
	private static double angleBetween(double a, double b) {
		double d = Math.abs(a - b);
		return Math.min(d, 180d - d);
	}

	/**Marks the gesture as decided with rotation disabled.
	 * */
	private void dealWithUnclearRotationDirection(){
		gestureDecided = true;
		rotationDisabled = true;
	}

	@Override
	public boolean onPinchPointersMove(MotionEvent event) {
		float curX0 = event.getX(0);
		float curY0 = event.getY(0);
		float curX1 = event.getX(1);
		float curY1 = event.getY(1);
		/*Check if the gesture is determined before */
		if(!gestureDecided){
			// Distances are truncated to int, so movement under 1 px counts as 0. The ==0 checks
			// below treat that finger as stationary.
			int x0Sens = (int) Math.sqrt((curY0 - prevY0)*(curY0 - prevY0) + (curX0 - prevX0)*(curX0 - prevX0));
			int x1Sens = (int) Math.sqrt((curY1 - prevY1)*(curY1 - prevY1) + (curX1 - prevX1)*(curX1 - prevX1));
			/*If the sensitivity is not large enough*/
			if(x0Sens < SENSITIVITY_TOLERANCE_INPIXEL && x1Sens < SENSITIVITY_TOLERANCE_INPIXEL){
				/*The gesture stays undecided*/
				rotationDisabled = false;
			}else{
				//compare the direction of each finger's movement with startAngle
				double finger0Angle = Math.toDegrees(Math.atan2(curY0 - prevY0, curX0 - prevX0));
				// Folds directions into [0,180] so that a move and its opposite compare the same.
				// For example, -30 degrees becomes 150, matching a finger line at 150.
				if(finger0Angle < 0){
					finger0Angle = finger0Angle + 180d;
				}
				double finger1Angle = Math.toDegrees(Math.atan2(curY1 - prevY1, curX1 - prevX1));
				if(finger1Angle < 0){
					finger1Angle = finger1Angle + 180d;
				}
				if(startAngle < 0){
					startAngle = startAngle + 180d;
				}
				// Movement roughly along the line between the fingers (within
				// PINCH_ZOOM_TOLERANECE_INDEGREE) means pinch only, with rotation disabled. Any
				// other direction allows rotation.
				if(x0Sens == 0 && angleBetween(finger1Angle, startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
					dealWithUnclearRotationDirection();
				}else if(x1Sens == 0 && angleBetween(finger0Angle, startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE){
					dealWithUnclearRotationDirection();
				}else if(angleBetween(finger1Angle, startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE && 
							angleBetween(finger0Angle, startAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE){
					dealWithUnclearRotationDirection();
				}else{
					gestureDecided = true;
					rotationDisabled = false;
				}
			}
		}

		// Previous positions advance only once the gesture is decided, so until then the
		// sensitivity test measures movement since touch-down, and a slow pinch adds up.
		if (gestureDecided) {
			prevX0 = curX0;
			prevY0 = curY0;
			prevX1 = curX1;
			prevY1 = curY1;
		}

		if (gestureDecided){
			double delta = 0.0;
			if (!rotationDisabled){
				/*compute angle only when not disabled*/
				/*store the angle in Radians first, and then convert it to Degrees*/
				double curRadians = Math.atan2(curY1 - curY0, curX1 - curX0);
				double curAngle = Math.toDegrees(curRadians);

				// delta is previous minus current, in degrees. For example, prev 30 and cur 25
				// give delta 5.
				if (!Double.isNaN(prevAngle))
					delta = prevAngle - curAngle;
				prevAngle = curAngle;
			}
			float factor = computeScale(curX0, curY0, curX1, curY1);
			mapView.onPointersMove( curX0,  curY0, curX1, curY1, factor, delta, !rotationDisabled);
		}else{
			/* The prevAngle and prevDistance must be updated while the gesture is not decided */
			prevAngle = startAngle = Math.toDegrees(Math.atan2(prevY1 - prevY0, prevX1 - prevX0));
			prevDistance = (float)Math.sqrt((prevY1 - prevY0) * (prevY1 - prevY0) + (prevX1 - prevX0) * (prevX1 - prevX0));
		}
		return true;
	}

	@Override
	public boolean onPinchPointersUp(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		float factor = computeScale(x0, y0, x1, y1);
		mapView.onPointersUp(x0, y0, x1, y1, factor);

		// Resetting to NaN makes the next pinch's first scale factor 1.0.
		prevDistance = Float.NaN;
		prevAngle = Double.NaN;
		if (calloutWasShown) {
			mapView.getCallout().show();
			calloutWasShown = false;
		}

		Log.d("ArcGIS.Gesture", "pinch up");
		return true;
	}

	/**
	 * Ratio of the current finger distance to the previous one: 200 px after 100 px gives 2.0. It
	 * also stores the new distance, so call it once per event. A previous distance of 0 yields an
	 * infinite or NaN factor.
	 */
	private float computeScale(float x0, float y0, float x1, float y1) {
		float factor = 1.0f;

		float dx = Math.abs(x1 - x0);
		float dy = Math.abs(y1 - y0);
		float distance = (float) Math.sqrt(dx * dx + dy * dy);

		if (Float.isNaN(prevDistance)) {
			factor = 1.0f;
		} else {
			factor = distance / prevDistance;
		}

		prevDistance = distance;
		return factor;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		mapView.zoomInAt(event.getX(), event.getY());
		return true;
	}

	@Override
	public void onMultiPointersSingleTap(MotionEvent event) {
		// Zooms out about no particular point; the tap position is not used.
		mapView.zoomout();
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// The listeners are optional; when null, the event is ignored.
		if (mapView.longPressListener != null) {
			mapView.longPressListener.onLongPress(event.getX(), event.getY());
		}
	}

	@Override
	public boolean onSingleTap(MotionEvent event) {
		if(mapView.singleTapListener != null){
			mapView.singleTapListener.onSingleTap(event.getX(), event.getY());
		}
		return true;
	}
}
