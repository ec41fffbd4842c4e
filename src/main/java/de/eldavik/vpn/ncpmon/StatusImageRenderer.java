/*
 * Builds a status bitmap for the VPN monitor by stacking drawable layers: a full-size background,
 * robot and building, an optional tunnel overlay, a bottom row of state icons, and red title and
 * detail text. The constructor clears loaded and starts a thread running OwnerInitTask with this
 * renderer. renderStatusImage returns null until loaded is true. Callers set the public state
 * fields and texts, then call renderStatusImage, which reads them and builds a new bitmap on every
 * call.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import de.eldavik.vpn.DrawableIds;
import de.eldavik.vpn.StringIds;

public class StatusImageRenderer {

	/**
	 * Decoded layers filled by loadBitmaps. Background, robot, building and tunnel images are
	 * drawn at the origin and the rest along the bottom row; the background and pinGreen sizes
	 * drive all layout math.
	 */
	private Bitmap background = null;
	private Bitmap robot = null;
	private Bitmap building = null;
	private Bitmap tunnelGreen = null;
	private Bitmap tunnelYellow = null;
	private Bitmap tunnelOrange = null;
	private Bitmap tunnelLogical = null;
	private Bitmap smartcardBlue = null;
	private Bitmap smartcardGreen = null;
	private Bitmap pinGrey = null;
	private Bitmap pinGreen = null;
	private Bitmap worldGrey = null;
	private Bitmap worldGreen = null;
	private Bitmap worldBlue = null;
	private Bitmap handsGrey = null;
	private Bitmap handsGreen = null;
	private Bitmap handsBlue = null;
	private Bitmap cryptGrey = null;
	private Bitmap cryptGreen = null;
	private Bitmap cryptBlue = null;
	private Bitmap compressGrey = null;
	private Bitmap compressGreen = null;
	private Bitmap compressBlue = null;
	private Bitmap pathfinderGreen = null;
	private Bitmap epsecCertGrey = null;
	private Bitmap epsecCertYellow = null;
	private Bitmap epsecCertRed = null;
	private Bitmap epsecCertGreen = null;

	/**
	 * Icon selectors read by renderStatusImage. A value with no matching branch draws nothing in
	 * that slot. 0 draws the grey variant for world, hands, crypt and compress, but no image for
	 * tunnel, smartcard, pin, pathfinder and epsecCert.
	 */
	public int tunnelState = 0;
	public int smartcardState = 0;
	public int pinState = 0;
	public int worldState = 0;
	public int handsState = 0;
	public int cryptState = 0;
	public int compressState = 0;
	public int pathfinderState = 0;
	public int epsecCertState = 0;
	/**
	 * An empty string skips that text, and detailText may hold several lines separated by
	 * newlines.
	 */
	public String statusText = "";
	public String detailText = "";

	private Context context = null;

	/**
	 * Gate for renderStatusImage; the constructor sets it false before starting the thread.
	 */
	boolean loaded = false;

	/**
	 * Sizes in density-independent units, multiplied by the display density when painting; at
	 * density 2.0 both become 40 px.
	 */
	private int titleTextSize = 20;
	private int detailTextSize = 20;

	// distance between the viewport border and the text
	private int titleTopDp = 50;
	/**
	 * Baseline of the first detail line, below the title baseline at titleTopDp.
	 */
	private int detailTopDp = 120;

	/**
	 * Returns at once while the thread works, so renderStatusImage yields null until loaded is
	 * set.
	 */
	public StatusImageRenderer(Context ctx) {
		OwnerInitTask loadTask;

		context = ctx;
		loaded = false;

		loadTask = new OwnerInitTask(this);
		Thread imgThread = new Thread(loadTask);
		imgThread.start();
	}

	/**
	 * Decodes each drawable from the context's resources into its field in sequence and returns
	 * true regardless of the decode results.
	 */
	public boolean loadBitmaps() {
		background = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.background);
		robot = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.robot);
		building = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.building);
		tunnelGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.tunnelgreen);
		tunnelYellow = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.tunnelyellow);
		tunnelOrange = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.tunnelorange);
		tunnelLogical = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.tunnellogical);
		smartcardBlue = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.smartcardblue);
		smartcardGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.smartcardgreen);
		pinGrey = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.pingrey);
		pinGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.pingreen);
		worldGrey = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.worldgrey);
		worldGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.worldgreen);
		worldBlue = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.worldblue);
		handsGrey = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.handsgrey);
		handsGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.handsgreen);
		handsBlue = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.handsblue);
		cryptGrey = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.cryptgrey);
		cryptGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.cryptgreen);
		cryptBlue = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.cryptblue);
		compressGrey = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.compressgrey);
		compressGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.compressgreen);
		compressBlue = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.compressblue);
		pathfinderGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.pathfindergreen);
		epsecCertGrey = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.epseccertgrey);
		epsecCertYellow = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.epseccertyellow);
		epsecCertRed = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.epseccertred);
		epsecCertGreen = BitmapFactory.decodeResource(context.getResources(),
				DrawableIds.epseccertgreen);

		return true;
	}

	public Bitmap renderStatusImage() {
		Bitmap img = null;
		float x, y;

		if (loaded) {
			// Icons sit on the bottom edge: y is the background height minus the icon height, and
			// every icon is placed as if it had pinGreen's size.
			y = background.getHeight() - pinGreen.getHeight();
			x = 0;
			float elementSize = pinGreen.getWidth();
			// The row is 14 equal slots with 13 gaps spanning the full width, and the int division
			// truncates. For example, width 1400 and icon 70 give (1400 - 980) / 13 = 32, so slot
			// n starts at n * 102.
			float imgGap = (background.getWidth() - pinGreen.getWidth() * 14) / 13;
			// A fresh ARGB_8888 bitmap the size of the background receives every layer, so each
			// call returns a new image.
			img = Bitmap.createBitmap(background.getWidth(),
					background.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(img);
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(robot, 0, 0, null);
			canvas.drawBitmap(building, 0, 0, null);
			// Tunnel overlays are full-size and drawn at the origin; state 0 or any other
			// unmatched value leaves the tunnel out.
			if (tunnelState == 2) {
				canvas.drawBitmap(tunnelGreen, 0, 0, null);
			} else if (tunnelState == 1) {
				canvas.drawBitmap(tunnelYellow, 0, 0, null);
			} else if (tunnelState == 3) {
				canvas.drawBitmap(tunnelOrange, 0, 0, null);
			} else if (tunnelState == 4) {
				canvas.drawBitmap(tunnelLogical, 0, 0, null);
			}
			// Each advance moves one slot; slots 0 and 1 stay empty, so the smartcard lands in
			// slot 2.
			x += elementSize + imgGap;
			x += elementSize + imgGap;
			if (smartcardState == 1) {
				canvas.drawBitmap(smartcardBlue, x, y, null);
			} else if (smartcardState == 2) {
				canvas.drawBitmap(smartcardGreen, x, y, null);
			}
			// Pin in slot 3: state 1 draws green and state 2 grey.
			x += elementSize + imgGap;
			if (pinState == 1) {
				canvas.drawBitmap(pinGreen, x, y, null);
			} else if (pinState == 2) {
				canvas.drawBitmap(pinGrey, x, y, null);
			}
			// Slot 4 is skipped; world, hands, crypt and compress fill slots 5 to 8.
			x += elementSize + imgGap;
			x += elementSize + imgGap;
			if (worldState == 0) {
				canvas.drawBitmap(worldGrey, x, y, null);
			} else if (worldState == 1) {
				canvas.drawBitmap(worldGreen, x, y, null);
			} else if (worldState == 2) {
				canvas.drawBitmap(worldBlue, x, y, null);
			}
			x += elementSize + imgGap;
			if (handsState == 0) {
				canvas.drawBitmap(handsGrey, x, y, null);
			} else if (handsState == 1) {
				canvas.drawBitmap(handsGreen, x, y, null);
			} else if (handsState == 2) {
				canvas.drawBitmap(handsBlue, x, y, null);
			}
			x += elementSize + imgGap;
			if (cryptState == 0) {
				canvas.drawBitmap(cryptGrey, x, y, null);
			} else if (cryptState == 1) {
				canvas.drawBitmap(cryptGreen, x, y, null);
			} else if (cryptState == 2) {
				canvas.drawBitmap(cryptBlue, x, y, null);
			}
			x += elementSize + imgGap;
			if (compressState == 0) {
				canvas.drawBitmap(compressGrey, x, y, null);
			} else if (compressState == 1) {
				canvas.drawBitmap(compressGreen, x, y, null);
			} else if (compressState == 2) {
				canvas.drawBitmap(compressBlue, x, y, null);
			}
			// Three advances skip slots 9 and 10 and place pathfinder in slot 11, drawn only for
			// state 1.
			x += elementSize + imgGap;
			x += elementSize + imgGap;
			x += elementSize + imgGap;
			if (pathfinderState == 1) {
				canvas.drawBitmap(pathfinderGreen, x, y, null);
			}
			// epsecCert goes in slot 12, leaving slot 13 empty; states 1, 2 and 3 draw yellow, red
			// and green.
			x += elementSize + imgGap;
			if (epsecCertState == 1) {
				canvas.drawBitmap(epsecCertYellow, x, y, null);
			} else if (epsecCertState == 2) {
				canvas.drawBitmap(epsecCertRed, x, y, null);
			} else if (epsecCertState == 3) {
				canvas.drawBitmap(epsecCertGreen, x, y, null);
			}

			String _statusText;
			String _detailText;

			// Override _statusText and _detailText with
			// a warning msg in orange mode
			if (tunnelState == 3) {
				_statusText = context.getString(StringIds.errTunnelOrange);
				_detailText = "";
			} else {
				// Use defaults
				_statusText = statusText;
				_detailText = detailText;
			}

			// convert dp to pixel
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// The raw density factor scales text sizes, while dpToPx rounds the vertical
			// positions.
			float px = metrics.density;

			// If available, draw the TITLE TEXT
			if (!_statusText.equals("")) {
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setTextSize(titleTextSize * px);

				float textLen = paint.measureText(_statusText);

				// border between remaining available space
				// divided by 2 plus width of the first picture
				float start = (background.getWidth() - robot.getWidth()
						- robot.getWidth() - textLen)
						/ 2;
				// Centers the text in the band between two robot-width margins: width 1400, robot
				// 300 and text 200 give (1400 - 600 - 200) / 2 + 300 = 600, so the text spans 600
				// to 800 around the midpoint 700.
				start += robot.getWidth();

				// titleTopDp becomes the baseline y of the title, not the top of its glyphs.
				Point startPoint = new Point((int) start, dpToPx(metrics,
						titleTopDp));
				canvas.drawText(_statusText, startPoint.x, startPoint.y, paint);
			}

			// If available, draw the DETAIL TEXT
			if (!_detailText.equals("")) {
				Rect textBounds = new Rect();
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setTextSize(detailTextSize * px);

				// Split the text into lines separated by '\n'.
				String[] lines = _detailText.split("\n");
				int lineNo = 0;
				int lineOffset = 0;
				for (; lineNo < lines.length; lineNo++) {

					// Bounds are measured per line, so the spacing added after each line depends
					// on that line's own glyph height.
					paint.getTextBounds(lines[lineNo], 0,
							lines[lineNo].length(), textBounds);

					float textLen = paint.measureText(lines[lineNo]);

					// border between remaining available space
					// divided by 2 plus width of the first picture
					float start = (background.getWidth() - robot.getWidth()
							- robot.getWidth() - textLen)
							/ 2;
					start += robot.getWidth();

					// Each line's baseline is detailTopDp in pixels plus the offset built up by
					// the earlier lines.
					int top = dpToPx(metrics, detailTopDp);
					top += lineOffset;

					canvas.drawText(lines[lineNo], start, top, paint);
					// With int halving, the offset grows by about 1.5 times the line height; a 27
					// px line adds 27 + 13 = 40.
					lineOffset += textBounds.height();

					// Space between the lines is always 50%
					// of the recently drawn line height
					lineOffset += textBounds.height() / 2;

				}
			}
		}
		// Null when loaded is still false.
		return img;
	}

	// Helper method to convert device independent
	// pixel values into real pixel values.
	int dpToPx(DisplayMetrics metrics, int dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 50 dp at
		// density 1.33 gives 66.5 + 0.5, cast to 67.
		float pixelDensity = metrics.density;
		int px = (int) (dp * pixelDensity + 0.5f);
		return px;
	}

}
