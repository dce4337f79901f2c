/*
 * Lays out and paints a ball-grid chip package on a Graphics2D surface, answers mouse hit tests
 * and tooltips for its balls, and forwards pin-assignment requests to the underlying Pin objects.
 * The expected call order is init, which stores names and clears the grid size, then setPinOut,
 * which builds one JBall per Pin and grows the grid, then initGraphics, then computeCoordinates,
 * and only then Draw. Each JBall reads the outer iPinSize and interCell, and the inherited
 * bColored, fillempty and displayLabel flags, so layout must run before any ball is drawn or
 * hit-tested. Name-based queries return the first ball with that name, while setters and highlight
 * methods apply to every matching ball.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BGAPackage extends AbstractPackage {
	private String strPackName;		
	private int theoreticalNbOfPins; 
	private int nbBallsOnX;
	private int nbBallsOnY;
	private boolean bPinsInside;
	/**
	 * Outer gap around the core, added once to each side of the size that computeCoordinates and
	 * getMcuCoreSize return.
	 */
	final int margin = 20;
	/**
	 * Gap in pixels between neighbouring balls and between the outer balls and the core edge.
	 */
	final int interCell = 10;
	/**
	 * Inset of the bevel lines in Draw, also the starting offset that getNextLineInterleave walks
	 * from.
	 */
	final int margin3DEffect = 7;
	private int iCoreX;
	private int iCoreY;
	private int iCoreWidth;
	private int iCoreHeight;
	private int iPinSize;
	private IPluginColorsManager colorsMgr;
	List<JBall> listOfBalls;
	
	private String strMcuName;					
	private Font myfontMcuName;
	private double zoom = 0.0;
	
	/**
	 * Row labels in grid order, so an index here is a ball's row number: "A" is 0, "J" is 8 and
	 * "AA" is 20, for 40 rows in all.
	 */
	private final String[] bgaRef = new String[]{
			"A","B","C","D","E","F","G","H","J","K","L","M","N","P","R","T","U","V","W","Y","AA","AB","AC",
			"AD","AE","AF","AG","AH","AJ","AK","AL","AM","AN","AP","AR","AT","AU","AV","AW","AY"};

	List<ArrayList<String>> listOfAlternateBlocks;
	/**
	 * Index into listOfAlternateBlocks, set by showAlternateBlock and read later by
	 * moveToCurrentAlternateBlock.
	 */
	private int alternateBlockCurrentlyShown;
	
	private float coeff;
	private int imgChipWidth;
	private int imgChipHeight;
	private int imgChipOnX;
	private int imgChiponY;
	private int yMcuNamePos;

	public BGAPackage() 
	{
		listOfBalls = new ArrayList<JBall>();
	}

	@Override
	public	void Draw(Graphics2D g2d, int width, int height) {
		// Paint order matters: the core body, outline and bevel go first so that the translucent
		// balls, lock icons and text composite over them.
		if (bColored) {
			g2d.setPaint(new GradientPaint (
					iCoreX, iCoreY, colorsMgr.getColor("ChipGradient2Color"),
					iCoreX+iCoreWidth, iCoreY+iCoreHeight, colorsMgr.getColor("ChipGradient1Color")));
			g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
		}

		g2d.setColor(Color.black);
		g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
		if(!bPinsInside && bColored) 
		{
			g2d.setColor(Color.white);
			g2d.drawLine(iCoreX+margin3DEffect, iCoreY+margin3DEffect,iCoreX+iCoreWidth-margin3DEffect, iCoreY+margin3DEffect);
			g2d.drawLine(iCoreX+margin3DEffect, iCoreY+margin3DEffect,iCoreX+margin3DEffect, iCoreY+iCoreHeight-margin3DEffect);
			g2d.setColor(Color.black);
			g2d.drawLine(iCoreX+iCoreWidth-margin3DEffect, iCoreY+margin3DEffect, iCoreX+iCoreWidth-margin3DEffect, iCoreY+iCoreHeight-margin3DEffect);
			g2d.drawLine(iCoreX+margin3DEffect, iCoreY+iCoreHeight-margin3DEffect, iCoreX+iCoreWidth-margin3DEffect, iCoreY+iCoreHeight-margin3DEffect);
		}

		RenderingHints rh = g2d.getRenderingHints();
		rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The pin-one marker is filled at 35% opacity with whatever colour is current, and then
		// outlined in its own colour.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,0.35f));

		rh.put(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(rh);
		g2d.fillOval(iCoreX+2, iCoreY+2, 12, 12);
		g2d.setColor(colorsMgr.getColor("ZeroPinCircleFgdColor"));
		g2d.drawOval(iCoreX+2, iCoreY+2, 12, 12);
		rh.put(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHints(rh);

		float epaisseur = 1.0f;
		float[] style = {3.0f,3.0f};
		Stroke defaultStroke = g2d.getStroke();
		// A 3-on/3-off dashed stroke is left on the context while the balls are drawn, so every
		// ball outline comes out dashed.
		g2d.setStroke(new BasicStroke(epaisseur, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER, 10.0f, style, 0.0f));
		
		g2d.setFont(fontPins);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for(JBall ball:listOfBalls) {
			ball.drawBall(g2d);
		}
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,0.65f));
		// Lock icons are drawn in a second pass so that no later ball can paint over them.
		for(JBall ball:listOfBalls) {
			if(ball.isLocked())
				ball.drawLocked(g2d);
		}
		
		g2d.setStroke(defaultStroke);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.65f));
		g2d.setColor(colorsMgr.getColor("ChipTextColor"));

		double curzoom = PinOutPanel.getPinOutPanel().getDrawZoom();
		// The font is rebuilt only when the panel zoom changes. Because zoom starts at 0.0, the
		// first draw always builds it. For example, zoom 0.5 gives max(15, 18) = 18 pt, while zoom
		// 1.0 gives max(15, 9) = 15 pt.
		if (zoom != curzoom) {
			zoom = curzoom;
			myfontMcuName = new Font("Arial", Font.BOLD, Math.max(15, (int)(9.0/zoom)));
		}
		int iMcuLength = g2d.getFontMetrics(myfontMcuName).stringWidth(strMcuName);
		g2d.setFont(myfontMcuName);
		g2d.drawString(strMcuName, (width-iMcuLength)/2, yMcuNamePos);
		int iFontHeight = g2d.getFontMetrics(myfontMcuName).getHeight();
		int iPinsLength = g2d.getFontMetrics(myfontMcuName).stringWidth(strPackName);
		// The package name goes on a second line, one font height plus 10 px below the MCU name.
		// Both lines are centred on the full panel width.
		g2d.drawString(strPackName, (width-iPinsLength)/2, yMcuNamePos+10+iFontHeight);

		g2d.setFont(fontPinsName);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		try {
			// The logo is drawn at the size and position cached by computeCoordinates.
			g2d.drawImage(STLogo, imgChipOnX, imgChiponY, imgChipWidth, imgChipHeight, null);
		} catch(OutOfMemoryError ex) {
			System.out.println("Out of Memory Error:"+ex);
		}

		// The composite is left at 75% SRC_OVER for whatever the caller paints next.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.75f));
	}

	@Override
	public	void init(String McuName, String packageName, int iNbPinX,int iNbPinY, boolean bPinIn) {
		strMcuName = McuName;
		strPackName = packageName;
		// The grid size is reset here and rebuilt by setPinOut from the ball positions, so
		// setPinOut must follow init.
		nbBallsOnX = 0;
		nbBallsOnY = 0;
		bPinsInside = bPinIn;
		// The nominal pin count parsed from the package name; setPinOut compares it with the real
		// ball count.
		theoreticalNbOfPins = Integer.valueOf(getNumberOfPins(strPackName));
	}

	@Override
	public	Dimension computeCoordinates(int iMaxWidth, int iMaxHeight) 
	{
		// With an empty grid the layout is skipped, and the size from the previous layout
		// (initially zero plus margin) is returned.
		if(!(nbBallsOnX == 0 || nbBallsOnY == 0)) {
			// Cell size comes from the space left after the margins and the gaps. For an 800x600
			// area with a 10x8 grid: (800-40-110)/10 = 65 and (600-40-90)/8 = 58, so the balls are
			// 58 px, capped to 50.
			int nbCellPixOnX = (iMaxWidth - 2*margin - (nbBallsOnX + 1) * interCell) /	nbBallsOnX;
			int nbCellPixOnY = (iMaxHeight - 2*margin - (nbBallsOnY + 1) * interCell) / nbBallsOnY;
			iPinSize = Math.min(nbCellPixOnX, nbCellPixOnY);
			if(iPinSize > 50) iPinSize = 50;
			// Continuing the example: the core is 50*10+110 = 610 by 50*8+90 = 490, centred at
			// (95, 55).
			iCoreWidth = iPinSize * nbBallsOnX + (nbBallsOnX + 1) * interCell;
			iCoreHeight = iPinSize * nbBallsOnY + (nbBallsOnY + 1) * interCell;
			iCoreX = (iMaxWidth - iCoreWidth) / 2;
			iCoreY = (iMaxHeight - iCoreHeight) / 2;
			for(JBall ball:listOfBalls) {
				ball.setCoord(iCoreX, iCoreY, iPinSize, iPinSize);
			}
		
			// The logo may use at most 40% of the core in each direction. The smaller ratio keeps
			// its aspect. For a 200x100 reference image in a 610x490 core, the ratios are 1.22 and
			// 1.96, so the logo becomes 244x122.
			int availableWidthForSTLogo = iCoreWidth * 40/100; 
			int availableEightForSTLogo = iCoreHeight * 40/100; 

			float widthredim = (float)availableWidthForSTLogo / refimgChipWidth;
			float heightredim = (float)availableEightForSTLogo / refimgChipHeight;
			coeff = Math.min(widthredim, heightredim);		// Coefficient application to the logo

			// Compute the good size for the Chip Logo	
			imgChipWidth = Math.round(refimgChipWidth*coeff);
			imgChipHeight = Math.round(refimgChipHeight*coeff);

			// A throwaway 5x5 image supplies a Graphics2D, so font metrics can be measured outside
			// of painting.
			BufferedImage text = new BufferedImage(5,5, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = text.createGraphics();
			int iFontHeight = g2d.getFontMetrics(fontMcuName).getHeight();

			// The logo is centred like the core, whether or not the ball grid is square.
			imgChipOnX = (iMaxWidth - imgChipWidth) / 2;
			imgChiponY = (iMaxHeight - imgChipHeight) / 2;
			// Places the name at the row boundary below the logo, then shifts it half a cell up or
			// down so that it lands between two ball rows rather than across them.
			yMcuNamePos = getNextLineInterleave(imgChiponY+imgChipHeight);
			if (yMcuNamePos-(imgChiponY+imgChipHeight) > iPinSize/2) {
				yMcuNamePos = yMcuNamePos - (iPinSize+interCell)/2 +iFontHeight;
			}
			else {
				yMcuNamePos = yMcuNamePos + (iPinSize+interCell)/2 -iFontHeight;
			}
		}
		// The result is the core size plus one margin, not two.
		return new Dimension(iCoreWidth+margin, iCoreHeight+margin); 
	}

	@Override
	public Dimension getMcuCoreSize() {
		return new Dimension(iCoreWidth+margin, iCoreHeight+margin);
	}

	@Override
	public	boolean	onPinLocation(int x, int y)	{
		for(JBall ball:listOfBalls) {
			if(ball.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public	String getPinName(int x, int y) {
		for(JBall ball:listOfBalls) {
			if(ball.contains(x, y)) {
				return ball.getName();
			}
		}
		return "Unknown Pin";
	}
	
	@Override
	public	List<String> getSignalMappedOnPin(String strPinName)	{
		//retrieve the Pin port signal
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				// Power balls give ["Power"]; other balls give their mapped signal names.
				return ball.getValue();
			}
		}
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("Unknown Pin");
		return ret;
	}
	
	@Override
	public	String getPinTooltipStatus(int x, int y) {
		List<String> vals;
		for(JBall ball:listOfBalls) {
			if(ball.contains(x, y)) {
				String strRet = "<div style=\"margin-left:10px\">";
				// The heading shows the grid reference. For example, lineNb 1 and colNb 11 give
				// "[B12]" because columns are shown 1-based.
				strRet += String.format("<h4 style=\"margin-bottom:0px\">[%s%d]-%s : ", getLineString(ball.lineNb), (ball.colNb+1), ball.getName()) + ball.getLabel();
				if(ball.isLocked()) {
						strRet += htmlForLockedPin;
				}
				// Power, reserved and unmapped balls show a single value, falling back to the
				// panel's reset-state text when that value is empty.
				if(ball.isPowerBall() || ball.isReservedBall() || !ball.isMapped()) {
					vals = ball.getValue();
					String pinValue = "";
					if (vals.size()>0)
						pinValue = vals.get(0);
					if (pinValue.isEmpty())
						pinValue = PinOutPanel.getPinResetState();
					strRet += pinValue + "</h4><br>";
				} else {
					strRet += "</h4><ul style=\"margin-left:15px\">";
					// Built as a HashSet, so list order is not fixed and identical signal/mode
					// strings appear once.
					Set<String> signals = ball.getMappedSignalModeConfigs();  
					for(String sig:signals) {
						strRet += "<li>" + sig + "</li>";
					}
					strRet += "</ul>";
					// The Ctrl+Click hint appears only when the mapped signal has other pins it
					// could move to.
					if (!ball.getAlternatePins().isEmpty())
						strRet += "<i>&#60Ctrl+Click&#62 To Show Alternate(s)</i><br>";
				}
				strRet += "</div>";
				return strRet;
			}
		}
		return "Unknown Pin";
	}
	
	@Override
	public boolean isPinMapped(String strPinName) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				return ball.isMapped();
			}
		}
		return false;
	}
	
	@Override
	public boolean isReservedPin(String strPinName) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				return ball.isReservedBall();
			}
		}
		return false;
	}
	
	@Override
	public boolean isSingleMappedPin(String strPinName) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				return ball.isSingleMapped();
			}
		}
		return false;
	}

	@Override
	public boolean isPinLocked(String strPinName) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				return ball.isLocked();
			}
		}
		return false;
	}
	
	@Override
	public void initGraphics(FontMetrics fm, IPluginColorsManager colMgr) {
		colorsMgr = colMgr;
	}

	@Override
	public void setPinOut(List<Pin> pinout) {
		// Rebuilding clears the balls, but the grid size only grows here. Init is what resets it
		// to zero.
		listOfBalls.clear();
		int line,col;
		for(Pin pin:pinout) {
			String position = pin.getPosition();
			Point pinPos = getPinPos(position);
			if (pinPos!=null) {
				// getPinPos returns the row in x and the column in y. The row therefore grows
				// nbBallsOnY and the column grows nbBallsOnX.
				line = pinPos.x;
				col = pinPos.y;
				if (line > (nbBallsOnY-1))
					nbBallsOnY = line+1;
				if (col > (nbBallsOnX-1))
					nbBallsOnX = col+1;
			} else {
				// A position that cannot be parsed still gets a ball, placed at row 0, column 0.
				line=col=0;
			}
			listOfBalls.add(new JBall(pin, line, col));
		}

		// Extra balls beyond the nominal count are shown in the package name. For example, a
		// nominal 100 with 104 balls appends " +4".
		if(theoreticalNbOfPins < listOfBalls.size()) {
			int delta = listOfBalls.size() - theoreticalNbOfPins;
			strPackName += " +" + delta;
		}
	}

	@Override
	public void showBlockBeingMoved(String pinBeingMoved) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(pinBeingMoved)==0) {
				List<String> listOfBlockPins = ball.getBlockOfPins();
				// Only adds highlights. hideBlockBeingMoved is what clears them.
				if(listOfBlockPins!=null) {
					setMovedBlock(listOfBlockPins);
				}
			}
		}
	}

	@Override
	public void setSignalOnPin(String strPinName,
			String signal) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				ball.setSignal(signal);
			}
		}
	}

	@Override
	public void resetSignalOnPin(String strPinName, String Signal) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				ball.resetSignal(Signal);
			}
		}		
	}

	@Override
	public void resetSignalOnPin(String strPinName) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				ball.resetSignal();
			}
		}
	}
	
	@Override
	public List<String> getSignalsOnPin(String strPinName) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(strPinName)==0) {
				return ball.getSignals();
			}
		}
		return new ArrayList<String>();
	}

	@Override
	public boolean onAlternatePinLocation(int x, int y) {
		for(JBall ball:listOfBalls) {
			if(ball.contains(x, y)) {
				// The search stops at the first ball under the point: if that ball is not flagged
				// alternate, the answer is false.
				if(ball.isAlternateBall()) {
					return true;	
				} else {
					break;
				}
			}
		}
		return false;
	}
	
	@Override
	public void hideAlternatePins() {
		for(JBall ball:listOfBalls) {
			ball.setBallAsAlternate(false);
		}
	}
	
	@Override
	public void hideAlternateBlock() {
		for(JBall ball:listOfBalls) {
			ball.setBallAsBlockAlternate(false);
		}
	}

	@Override
	public void hideBlockBeingMoved() {
		for(JBall ball:listOfBalls) {
			ball.setBallAsBlockMoved(false);
		}
	}

	@Override
	public boolean showAlternatePins(String pinBeingMoved) {
		// Highlights are added on top of the current ones, so callers should call
		// hideAlternatePins before showing a new set. The method returns true only for a non-empty
		// list.
		for(JBall pin:listOfBalls) {
			if(pin.getName().compareTo(pinBeingMoved)==0) {
				List<String> listOfAlternatePins = pin.getAlternatePins();
				if(listOfAlternatePins!=null) {
					setAlternatePins(listOfAlternatePins);
					if(listOfAlternatePins.isEmpty()) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return false;
		
	}
	
	@Override
	public int computeAlternateBlocks(String pinBeingMoved, String destinationPin) {
		// If no ball matches, the count stays 0. If several match, the last one wins. The returned
		// count bounds the blockNb accepted by showAlternateBlock.
		listOfAlternateBlocks = new ArrayList<ArrayList<String>>();
		for(JBall pin:listOfBalls) {
			if(pin.getName().compareTo(pinBeingMoved)==0) {
				listOfAlternateBlocks = pin.getAlternateBlocks(destinationPin);
			}
		}
		return listOfAlternateBlocks.size();
	}

	@Override
	public void showAlternateBlock(int blockNb) {
		// blockNb must lie in [0, count from computeAlternateBlocks). It is remembered for
		// moveToCurrentAlternateBlock.
		alternateBlockCurrentlyShown = blockNb;
		setAlternateBlock(listOfAlternateBlocks.get(blockNb));
	}

	@Override
	public void moveToCurrentAlternateBlock(String pinBeingMoved) {
		for(JBall ball:listOfBalls) {
			if(ball.getName().compareTo(pinBeingMoved)==0) {
				ball.moveToBlock(listOfAlternateBlocks.get(alternateBlockCurrentlyShown));
			}
		}
	}
	
	@Override
	public void showSearchPins(List<String> pins) {
		// Sets the shared fillempty flag that drawBall checks together with each ball's blinking
		// flag to invert its colours.
		fillempty = true;
		for(JBall ball:listOfBalls) {
			if(pins.contains(ball.getName())) {
				ball.setBallBlinking(true);
			}
		}
	}

	@Override
	public void hideSearchPins() {
		fillempty = false;
		for(JBall ball:listOfBalls) {
			ball.setBallBlinking(false);
		}
	}
	
	protected void setAlternateBlock(List<String> listOfAlternatePins) {
		// Unlike setMovedBlock and setAlternatePins, this clears every ball first, so only one
		// alternate block is highlighted at a time.
		for(JBall ball:listOfBalls) {
			ball.setBallAsBlockAlternate(false);
			if(listOfAlternatePins.contains(ball.getName())) {
				ball.setBallAsBlockAlternate(true);
			}
		}
	}
	
	protected void setMovedBlock(List<String> listOfBlockPins) {
		for(JBall ball:listOfBalls) {
			if(listOfBlockPins.contains(ball.getName())) {
				ball.setBallAsBlockMoved(true);
			}
		}
	}
		
	protected void setAlternatePins(List<String> listOfAlternatePins) {
		for(JBall ball:listOfBalls) {
			if(listOfAlternatePins.contains(ball.getName())) {
				ball.setBallAsAlternate(true);
			}
		}		
	}
	
	/**
	 * Walks the row boundaries starting at iCoreY+margin3DEffect in steps of iPinSize+interCell,
	 * and returns the first boundary beyond y, adjusted by line-1. With iCoreY 55 and 50 px balls,
	 * y=100 gives 122+0-1 = 121. The result is -1 when no row lies below y.
	 */
	private int getNextLineInterleave(int y) {
		int ypos = iCoreY + margin3DEffect;
		int line;
		for (line=0; line<nbBallsOnY; line++) {
			ypos += iPinSize + interCell;
			if (ypos > y) return (ypos+line-1);
		}
		return -1;
	}
	
	private int	getLineNumber(String str)	{
		//retrieve the line
		for (int i=0; i<bgaRef.length; i++) {
			if (bgaRef[i].equals(str)) {
				return i;
			}
		}
		return -1;
	}
	
	private String getLineString(int line) {
		// The line comes from getLineNumber or is 0, so it stays within the 40 labels.
		return bgaRef[line];
	}
	
	private int	getColumnNumber(String column)	{
		// Converts a 1-based column to 0-based: "12" gives 11. A tail that is not a number makes
		// Integer.valueOf throw NumberFormatException.
		int col = Integer.valueOf(column);
		return col-1;
	}
	
	// converts a ball position such as "B12" into its (line, column) indexes
	private Point getPinPos(String pos)	{
		Point coord=null;
		
		if( pos.length() >= 2 ) {
			int iPosNumb=0;
			// Splits the leading letters (the row) from the trailing digits (the column). "AA3"
			// gives row "AA" (20) and column 2.
			while( Character.isLetter(pos.charAt(iPosNumb)) ) {
				iPosNumb++;
			}
			String sLine = pos.substring(0, iPosNumb);
			int line = getLineNumber(sLine);
			String column = pos.substring(iPosNumb);
			int col = getColumnNumber(column);
			// A row not in bgaRef, or column "0", yields null, which setPinOut places at (0, 0).
			// Strings shorter than two characters also yield null.
			if ((col==-1) || (line==-1)) {
				return coord;
			} else {
				coord = new Point(line, col);
				return coord;
			}
		}
		return coord;
	}

	
	@Override
	public Point getPinCenter(String pinName) {
		for(int i=0; i<listOfBalls.size(); i++) {
			JBall ball = listOfBalls.get(i);
			if(ball.getName().equals(pinName)) {
				// Converts the ball centre from layout coordinates using the X scale cached at the
				// ball's last draw. Before the first draw that scale is still -1.
				int x = (int)Math.round((ball.x+(ball.width/2)) * ball.scaleOnX);
				int y = (int)Math.round((ball.y+(ball.height/2)) * ball.scaleOnX);
				return new Point(x,y);
			}
		}
		return null;
	}
	
	
	/**
	 * One ball of the grid. It wraps a Pin with its row and column, its layout rectangle, its
	 * highlight flags and a cached label shortened to fit the ball.
	 */
	public class JBall {
		private int x;
		private int y;
		private int height;
		private int width;
		private boolean alternatePin=false;
		private boolean alternatePinBlock=false;
		private boolean movedPinBlock=false;
		/**
		 * The last full label text that was shortened. When it changes, drawBall recomputes
		 * shortDisplay.
		 */
		private String oldDisplay;
		public int lineNb;
		public int colNb;
		/**
		 * The transform X scale that shortDisplay was measured at. The -1 start forces measurement
		 * on the first draw.
		 */
		private double scaleOnX = -1;
		private String shortDisplay;
		private Pin pin;
		boolean blinking=false;

		private JBall(Pin pinparam, int line, int col) { 
			pin = pinparam;
			lineNb = line;
			colNb = col;
			// Seeds the label with the text a first draw would use. When a label is present it is
			// used even if displayLabel is off.
			if (pin.isFree()) {
				oldDisplay = pin.getName();
			} else {				
				String label = pin.getPinLabel();
				if (!label.isEmpty())
					oldDisplay = label;
				else
					oldDisplay = pin.getMappedSignals().get(0).getName();
			}
		}

		public String getName() {
			return pin.getName();
		}
		
		public List<String> getValue() {
			List<String> strValue;
			if(isPowerBall()) {
				strValue = new ArrayList<String>();
				strValue.add("Power");
			} else {
				strValue = getMappedSignals();
			}
			return strValue;
		}

		public boolean isPowerBall() {
			return pin.isPowerPin();
		}

		public boolean isReservedBall() {
			return pin.isReservedPin();
		}

		public boolean isMonoIOBall() {
			return pin.isMonoIOPin();
		}

		public boolean isMapped() {
			return !(pin.getMappedSignal().isEmpty());
		}

		public boolean isAlternateBall() {
			return alternatePin;
		}

		public boolean isSingleMapped() {
			return (!pin.isFree()) && pin.isSingleMapped();
		}
		
		public void setBallAsAlternate(boolean setMode) {
			alternatePin = setMode;
		}

		public void setBallAsBlockAlternate(boolean alternate) {
			this.alternatePinBlock = alternate;
		}

		public boolean isAlternatePinBlock() {
			return alternatePinBlock;
		}

		/**
		 * Circle hit test with radius width/2, measured strictly inside. For a 50 px ball at
		 * (225,125), the centre is (250,150) and the radius is 25.
		 */
		public boolean	contains(int x1, int y1) {
			Point point = new Point(x1,y1);
			Point center = new Point(x+(width/2), y+(height/2));
			double radius = (width/2);
			return(point.distance(center) < radius);
		}

		public void drawBall(Graphics2D g2d) {
			// Colour priority: a blinking search hit is filled black, then power, reserved,
			// alternate block, alternate pin, moved block, single-mapped, mapped and mono-IO, else
			// not-in-use. When bColored is off, the colour left on the context is used.
			if(blinking && fillempty) {
				g2d.setColor(Color.BLACK);
			} else if (bColored) {
				if(isPowerBall())
					g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));
				else if(isReservedBall())
					g2d.setColor(colorsMgr.getColor("ReservedPinBkgColor"));
				else if(alternatePinBlock)
					g2d.setColor(colorsMgr.getColor("BlockPinBkgColor"));
				else if(alternatePin)
					g2d.setColor(colorsMgr.getColor("AlternatePinBkgColor"));
				else if(movedPinBlock)
					g2d.setColor(colorsMgr.getColor("PinMovedBkgColor"));
				else if(isSingleMapped())
					g2d.setColor(colorsMgr.getColor("PinSingleMappedColor"));
				else if(isMapped())
					g2d.setColor(colorsMgr.getColor("InUseColor"));
				else if(isMonoIOBall())
					g2d.setColor(colorsMgr.getColor("MonoIOPinBkgColor"));
				else
					g2d.setColor(colorsMgr.getColor("NotInUseColor"));
			}
			
			g2d.fillOval(x, y, height, width);
			
			if(blinking && fillempty) {
				g2d.setColor(Color.WHITE);
			} else {
				g2d.setColor(Color.black);
			}
			g2d.drawOval(x, y, width, height);

			AffineTransform at = g2d.getTransform(); 

			String newDisplay;
			if (pin.isFree()) {
				newDisplay = pin.getName();
			} else {
				String label = pin.getPinLabel();
				if ((!label.isEmpty()) && displayLabel)
					newDisplay = label;
				else
					newDisplay = pin.getMappedSignals().get(0).getName();
			}
			// The shortened label is recomputed only when the zoom scale or the text changes,
			// because measuring character by character on every repaint would be costly.
			if ((at.getScaleX() != scaleOnX) || (!oldDisplay.equals(newDisplay))) {
				scaleOnX = at.getScaleX();
				shortDisplay ="";
				if(g2d.getFontMetrics().stringWidth(newDisplay)>=iPinSize) {
					// Keeps the longest prefix that, with ".." added, stays narrower than the
					// ball, then appends "..". When even one character does not fit, the label
					// becomes just "..".
					for(int i=0; i<newDisplay.length(); i++)	{
						String strDummy = shortDisplay + newDisplay.charAt(i) + "..";
						if( g2d.getFontMetrics().stringWidth(strDummy) >= iPinSize)	{
							break;
						}
						shortDisplay += newDisplay.charAt(i);
					}
					shortDisplay += "..";
				} else {
					shortDisplay=newDisplay;
				}
				oldDisplay = newDisplay;
			}
			FontMetrics fontMetrics = g2d.getFontMetrics();
			int iStrLength = fontMetrics.stringWidth(shortDisplay);
			Font currFont = g2d.getFont();
			int fontSize = currFont.getSize();

			if(isMapped()) {
				int xPos = x+(iPinSize-iStrLength)/2;
				// Centres the text horizontally. The baseline is put half a font size below the
				// ball's middle so the glyphs sit roughly centred.
				int yPos = y+(iPinSize/2)+(fontSize/2);
				g2d.drawString(shortDisplay, xPos, yPos);
			} else {
				int xPos = x+(iPinSize-iStrLength)/2;
				int yPos = y+(iPinSize/2)+(fontSize/2);
				g2d.drawString(shortDisplay, xPos, yPos);
			}
		}

		private void drawLocked(Graphics2D g2d) {
			// The lock icon is anchored at the ball's top edge, starting at its horizontal middle.
			g2d.drawImage(lockedPin,x+iPinSize/2,y,null);
		}

		public void setCoord(int upperLeftX, int upperLeftY, int pinWidth, int pinHeight) {
			// Ball position is the core corner plus whole cells and gaps. In the 800x600 example,
			// colNb 2 and lineNb 1 give x = 95+100+30 = 225 and y = 55+50+20 = 125.
			x = upperLeftX + colNb*iPinSize + (colNb+1)*interCell;
			y = upperLeftY + lineNb*iPinSize + (lineNb+1)*interCell;
			width = pinWidth; height = pinHeight;
		}

		public void setBallAsBlockMoved(boolean b) {
			movedPinBlock = b;
		}

		public void setSignal(String value) {
			pin.setSignal(value);
		}

		public List<ArrayList<String>> getAlternateBlocks(String destinationPin) {
			String sigBeingMoved = pin.getMappedSignal();
			// An unmapped ball has no signal to move, so it offers no blocks.
			if(!sigBeingMoved.isEmpty()) {
				return pin.getAlternateBlocks(destinationPin, sigBeingMoved);
			} else {
				return new ArrayList<ArrayList<String>>();
			}			
		}

		public List<String> getAlternatePins() {
			List<String> listOfAlternatePins;
			String sigBeingMoved = pin.getMappedSignal();
			if(!sigBeingMoved.isEmpty()) {
				listOfAlternatePins = pin.getListOfAlternatePins(sigBeingMoved);
			} else {
				listOfAlternatePins = new ArrayList<String>();
			}
			return listOfAlternatePins;
		}

		public List<String> getBlockOfPins() {
			String sigBeingMoved = pin.getMappedSignal();
			// Unlike the alternate lookups, this passes the mapped signal on even when it is
			// empty.
			return pin.getPinBlock(sigBeingMoved);
		}

		private List<String> getSignals() {
			return pin.getSignals();
		}
		
		public void moveToBlock(ArrayList<String> blockOfPins) {
			String sigBeingMoved = pin.getMappedSignal();
			// Moves the currently mapped signal onto the chosen block of pins.
			pin.moveSignal(sigBeingMoved, blockOfPins);
		}

		public void resetSignal() {
			pin.unsetSignal();
		}

		public void resetSignal(String signal) {
			pin.unsetSignal(signal);
		}
		
		public List<String> getMappedSignals() {
			List<String> signalNames = new ArrayList<String>();
			List<Signal> signals = pin.getMappedSignals();
			for(Signal sig:signals) {
				signalNames.add(sig.getName());
			}
			return signalNames;
		}
		
		private Set<String> getMappedSignalModeConfigs() {
			Set<String> configs = new HashSet<String>(); 
			List<Signal> signals = pin.getMappedSignals();
			for(Signal sig:signals) {
				List<Mode> modes = sig.getMappedModes();
				if(modes.isEmpty()) {
					configs.add(sig.getName() + " (no mode)");
				} else {
					for(Mode mode:modes) {
						String subnodeName = "";
						// The grandparent chain is dereferenced without a null check, so each
						// mapped mode is expected to have two ancestor levels. A prefix such as
						// "NAME:" is added only when the grandparent is a forefather mode.
						if (mode.getParentMode().getParentMode().isForeFatherMode())
							subnodeName = mode.getParentMode().getParentMode().getName()+":";
						// Boolean parent modes give "SIG (mode)", using the shrunk name when the
						// parent is shrunk. Other modes give "SIG (parent mode)".
						if(mode.getParentMode().isBoolean()) {
							if (mode.getParentMode().isShrunk())
								configs.add(sig.getName() + " (" + subnodeName + mode.getShrunkName() + ")");
							else
								configs.add(sig.getName() + " (" + subnodeName + mode.getName() + ")");
						} else {
							configs.add(sig.getName() + " (" + subnodeName + mode.getParentMode().getName() + " " + mode.getName() + ")");
						}
					}
				}
			}
			return configs;
		}

		public String getLabel() {
			return pin.getPinLabel();
		}

		private void setBallBlinking(boolean b) {
			blinking = b;
		}

		private boolean isLocked() {
			return pin.isLocked();
		}
		
	}


}
