package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Package extends AbstractPackage {

	// all the variables related to drawing (for MCU core printing)
	protected int iCoreX, iCoreY, iCoreWidth, iCoreHeight;
	// if colored
	protected IPluginColorsManager colorsMgr;

	private int alternateBlockCurrentlyShown;

	// list of pins
	private List<JPin> listOfPins;

	// global variables
	private String strPkgName, strMcuName;
	private int iNbPinsOnX, iNbPinsOnY;
	private boolean bPinsInside;


	// private types

	// axe mode
	public enum pinLayout {
		HORIZ_LEFT, HORIZ_RIGHT, VERT_UPPER, VERT_LOWER
	};

	private final int maxSignalNameSize = 140;
	private final int iPinHeight = 36;

	private int iPinWidth;
	// spacing between pins (small gray space)
	int iSpaceBetweenPins = 2;
	// extra font space within pins (small white space)
	int iExtraFont = 2;
	// space between MCU and limits representing a 3D effect
	final int spaceFor3DEffects = 9;

	// painted dimension
	// fit Max size
	private Dimension maxDim;

	private float coeff;
	// Height of the fonts
	private int iFontHeight;
	private int imgChipWidth, imgChipHeight;

	List<ArrayList<String>> listOfAlternateBlocks;

	public Package() {
		// empty list
		strPkgName = "";
		strMcuName = "";
		iNbPinsOnX = 0;
		iNbPinsOnY = 0;
		bPinsInside = false;
		maxDim = new Dimension(0, 0);
		listOfPins = new ArrayList<JPin>();
		bColored = true;
	}

	@Override
	public void setSignalOnPin(String strPinName, String signal) {

		// Name lookups scan the whole list. Setters apply to every pin with the name, while
		// getters return the first match.
		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0)
				pin.setSignal(signal);
		}

	}

	@Override
	public void resetSignalOnPin(String strPinName, String Signal) {

		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0)
				pin.resetSignal(Signal);
		}

	}

	@Override
	public void resetSignalOnPin(String strPinName) {

		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0)
				pin.resetSignal();
		}

	}

	@Override
	public List<String> getSignalsOnPin(String strPinName) {

		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0)
				return pin.getSignals();
		}

		return new ArrayList<String>();

	}

	@Override
	public int computeAlternateBlocks(String pinBeingMoved,
			String destinationPin) {

		// Reset on every call, so an unknown pin name yields 0 and a stale list from an earlier
		// move is never reused.
		listOfAlternateBlocks = new ArrayList<ArrayList<String>>();

		for (JPin pin : listOfPins) {
			// that's the pin (first type) start of the movement
			if (pin.getName().compareTo(pinBeingMoved) == 0) {
				// list of alternate blocks
				listOfAlternateBlocks = pin.getAlternateBlocks(destinationPin);
			}
		}

		return listOfAlternateBlocks.size();

	}

	@Override
	public void showBlockBeingMoved(String pinBeingMoved) {

		for (JPin pin : listOfPins) {
			// that's the pin (second type) participating in a block pin
			// movement
			if (pin.getName().compareTo(pinBeingMoved) == 0) {
				List<String> listOfBlockPins = pin.getBlockOfPins();

				if (listOfBlockPins != null)
					// display the whole block being moved
					setMovedBlock(listOfBlockPins);
			}
		}

	}

	@Override
	public void moveToCurrentAlternateBlock(String pinBeingMoved) {
		for (JPin pin : listOfPins) {
			// that's the pin (second type) participating in a block pin
			// movement
			if (pin.getName().compareTo(pinBeingMoved) == 0) {

				// Moves to the block last selected by showAlternateBlock, which must have run
				// since the last computeAlternateBlocks.
				pin.moveToBlock(listOfAlternateBlocks
						.get(alternateBlockCurrentlyShown));

			}
		}
	}

	@Override
	public boolean showAlternatePins(String pinBeingMoved) {

		for (JPin pin : listOfPins) {
			// that's the pin start of the movement
			if (pin.getName().compareTo(pinBeingMoved) == 0) {
				// list of alternate pins
				List<String> listOfAlternatePins = pin.getAlternatePins();

				if (listOfAlternatePins != null) {
					// highlight the alternate pins
					setAlternatePins(listOfAlternatePins);

					// The highlight is applied even for an empty list. False covers three cases:
					// empty list, null list and unknown pin.
					if (listOfAlternatePins.isEmpty()) {
						// no alternate pins have been found
						return false;
					} else {
						// alternate pins list has been found
						return true;
					}
				}
			}
		}

		return false;

	}

	@Override
	public void showSearchPins(List<String> pins) {

		// inverse filling
		fillempty = true;

		// fillempty tells drawPin to paint blinking pins black. hideSearchPins clears both the
		// flag and each pin's blink state.
		for (JPin pin : listOfPins) {
			// take the intersection of the list of pins searched above
			if (pins.contains(pin.getName())) {
				// mark the pin as found
				pin.setPinBlinking(true);
			}
		}

	}

	@Override
	public void showAlternateBlock(int blockNb) {
		// blockNb must be below the count last returned by computeAlternateBlocks. The index is
		// kept for moveToCurrentAlternateBlock.
		alternateBlockCurrentlyShown = blockNb;
		setAlternateBlock(listOfAlternateBlocks.get(blockNb));
	}

	@Override
	public void initGraphics(FontMetrics fm, IPluginColorsManager colMgr) {

		iFontHeight = fm.getHeight();

		// Pin thickness follows the font: with a font height of 14 it is 14+2*2 = 18. This must
		// run before computeCoordinates, which otherwise sizes every pin as 0 wide.
		iPinWidth = iFontHeight + 2 * iExtraFont;
		colorsMgr = colMgr;
	}

	@Override
	public void hideSearchPins() {
		fillempty = false;
		for (JPin pin : listOfPins) {
			// reset pins
			pin.setPinBlinking(false);
		}
	}

	@Override
	public void hideAlternatePins() {
		for (JPin pin : listOfPins) {
			// reset pins
			pin.setPinAsAlternate(false);
		}
		return;
	}

	@Override
	public void hideAlternateBlock() {

		for (JPin pin : listOfPins) {
			// reset pins
			pin.setPinAsBlockAlternate(false);
		}
		return;
	}

	@Override
	public void hideBlockBeingMoved() {
		for (JPin pin : listOfPins) {
			// reset pins
			pin.setPinAsBlockMoved(false);
		}
		return;
	}

	// draw the ICON
	@Override
	public void Draw(Graphics2D g2d, int width, int height) {

		g2d.setColor(Color.black);

		if (iNbPinsOnX != 0 || iNbPinsOnY != 0) {

			if (bPinsInside) {
				// pins are inside: anti-aliasing for the window effect
				RenderingHints rh = g2d.getRenderingHints();
				rh.put(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHints(rh);
			}

			if (bColored) {
				// draw the chip background 1st
				g2d.setPaint(new GradientPaint(iCoreX, iCoreY,
						colorsMgr.getColor("ChipGradient2Color"), iCoreX
								+ iCoreWidth, iCoreY + iCoreHeight, colorsMgr
								.getColor("ChipGradient1Color")));
				g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
			}
			g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
			g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);

			if (!bPinsInside && bColored) {
				// 3D effects
				g2d.setColor(colorsMgr.getColor("Chip3DBorder1Color"));
				// draw 3D background
				g2d.drawLine(iCoreX + spaceFor3DEffects, iCoreY
						+ spaceFor3DEffects, iCoreX + iCoreWidth
						- spaceFor3DEffects, iCoreY + spaceFor3DEffects);
				g2d.drawLine(iCoreX + spaceFor3DEffects, iCoreY
						+ spaceFor3DEffects, iCoreX + spaceFor3DEffects, iCoreY
						+ iCoreHeight - spaceFor3DEffects);
				g2d.setColor(colorsMgr.getColor("Chip3DBorder2Color"));
				g2d.drawLine(iCoreX + iCoreWidth - spaceFor3DEffects, iCoreY
						+ spaceFor3DEffects, iCoreX + iCoreWidth
						- spaceFor3DEffects, iCoreY + iCoreHeight
						- spaceFor3DEffects);
				g2d.drawLine(iCoreX + spaceFor3DEffects, iCoreY + iCoreHeight
						- spaceFor3DEffects, iCoreX + iCoreWidth
						- spaceFor3DEffects, iCoreY + iCoreHeight
						- spaceFor3DEffects);
			}

			// put antialiasing
			if (!bPinsInside) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}

			// Only the first 2X+2Y pins are painted. Both loops below stop there even if the list
			// is longer.
			int iNbPins = 2 * iNbPinsOnX + 2 * iNbPinsOnY;

			// draw the MCU NAME
			String strMcu = strMcuName;
			// adapt font sizes compared to scroll zoom coeff
			float size = fontMcuName.getSize2D() * coeff;
			Font derivedFont = fontMcuName.deriveFont(size);

			int iMcuLength = g2d.getFontMetrics(derivedFont).stringWidth(strMcu);

			g2d.setFont(derivedFont);
			// draw mcu name below the image but adapted to the coeff
			g2d.setColor(colorsMgr.getColor("ChipTextColor"));
			// The names sit just below the logo. With height 600, a logo 76 high and size 12, the
			// MCU name baseline is at 356 (logo bottom 338) and the package name at 374.
			g2d.drawString(strMcu, (width - iMcuLength) / 2,
					(height + 3 * size + imgChipHeight) / 2.0f);

			// draw the PACKAGE NAME
			// adapt font sizes compared to scroll zoom coeff
			derivedFont = fontPinsName.deriveFont(size);

			int iPinsLength = g2d.getFontMetrics(derivedFont).stringWidth(
					strPkgName);

			g2d.setFont(derivedFont);
			// draw package name
			g2d.drawString(strPkgName, (width - iPinsLength) / 2,
					(height + 6 * size + imgChipHeight) / 2.0f);

			// draw the ST logo
			try {
				// An OutOfMemoryError while scaling the logo is reported, and the pins are still
				// drawn.
				g2d.drawImage(STLogo, (width - imgChipWidth) / 2,
						(height - imgChipHeight) / 2, imgChipWidth,
						imgChipHeight, null);
			} catch (OutOfMemoryError ex) {
				System.out.println("Out of Memory Error:" + ex);
			}

			// select font PinNumber
			g2d.setFont(fontPins);

			Composite oldComp = null;
			Stroke defaultStroke = null;

			if (bPinsInside) {
				// dash mode
				oldComp = g2d.getComposite();

				defaultStroke = g2d.getStroke();

				float dash1[] = { 3.0f, 3.0f };
				float epaisseur = 1;

				g2d.setStroke(new BasicStroke(epaisseur,
						BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
						dash1, 0.0f));
			}

			// draw PINS
			int iPinIndex = 0;

			// Pins must already have coordinates from computeCoordinates. drawLockIcon switches on
			// axe and throws on a pin never placed.
			for (Iterator<JPin> it = listOfPins.iterator(); it.hasNext()
					&& iPinIndex < iNbPins; ++iPinIndex) {
				JPin pin = it.next();
				pin.drawPin(g2d);
			}

			iPinIndex = 0;

			if (bPinsInside) {
				// drawPin can leave a 0.5 alpha composite in inside mode. This restores full
				// opacity so lock icons are not faded.
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 1.0f));
			}

			// Lock icons are drawn in a second pass so they paint over neighbouring pins instead
			// of being covered by them.
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);

			// draw lock
			for (Iterator<JPin> it = listOfPins.iterator(); it.hasNext()
					&& iPinIndex < iNbPins; ++iPinIndex) {
				JPin pin = it.next();

				if (pin.isLocked()) {
					pin.drawLockIcon(g2d);
				}

			}

			// Stroke and composite were saved only in inside mode, so they are restored only here.
			// Outside mode leaves both null.
			if (bPinsInside) {
				// antialiasing
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);

				// previous stroke
				g2d.setStroke(defaultStroke);

				// previous composite
				g2d.setComposite(oldComp);
			}

		}
		// adapt the maxDim among widths/height including margins....
		maxDim.setSize(iCoreWidth + 2 * iPinHeight, iCoreHeight + 2
				* iPinHeight);

	}

	@Override
	public void init(String McuName, String packageName, int iNbPinX,
			int iNbPinY, boolean bPinIn) {

		strMcuName = McuName;
		strPkgName = packageName;
		iNbPinsOnX = iNbPinX;
		iNbPinsOnY = iNbPinY;
		bPinsInside = bPinIn;
	}

	@Override
	public boolean isPinMapped(String strPinName) {
		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0) {
				return pin.isMapped();
			}
		}

		return false;
	}

	@Override
	public boolean isPinLocked(String strPinName) {
		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0) {
				return pin.isLocked();
			}
		}

		return false;
	}

	@Override
	public boolean onAlternatePinLocation(int x, int y) {
		for (JPin pin : listOfPins) {
			if (pin.contains(x, y)) {
				if (pin.isAlternatePin()) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onPinLocation(int x, int y) {

		for (JPin pin : listOfPins) {
			if (pin.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Dimension computeCoordinates(int virtualWidth, int virtualHeight) {

		int iDeltaMCU; // offset to reserve space for drawing 3D effect

		// With pins drawn inside the core, each end of a side is padded by one pin depth (36).
		// This keeps the corners free for the perpendicular row.
		if (bPinsInside && iNbPinsOnY != 0) {
			// window effect
			iDeltaMCU = iPinHeight;
		} else {
			// normal mode
			iDeltaMCU = 0;
		}

		// master the GAP (iSpaceBetweenPins)

		iCoreWidth = iNbPinsOnX * iPinWidth + (iNbPinsOnX + 1)
				* iSpaceBetweenPins + 2 * iDeltaMCU;

		// case mono axe...
		if (iNbPinsOnY == 0) {
			// only horizontal pins
			iCoreWidth = iNbPinsOnX * iPinWidth + (iNbPinsOnX + 1)
					* iSpaceBetweenPins + 2 * iDeltaMCU;
			// With a single axis the core keeps a 2:1 shape, so a row of pins still gets a visible
			// body.
			iCoreHeight = iCoreWidth / 2;
		} else if (iNbPinsOnX == 0) {
			// only vertical pins
			iCoreHeight = iNbPinsOnY * iPinWidth + (iNbPinsOnY + 1)
					* iSpaceBetweenPins + 2 * iDeltaMCU;
			iCoreWidth = iCoreHeight / 2;
		} else {
			// general case (pins are visible)
			if (iNbPinsOnY == iNbPinsOnX) {
				// same number of horiz and vert pins
				iCoreWidth = iNbPinsOnX * iPinWidth + (iNbPinsOnX + 1)
						* iSpaceBetweenPins + 2 * iDeltaMCU;
				iCoreHeight = iCoreWidth;

			} else {
				iCoreWidth = iNbPinsOnX * iPinWidth + (iNbPinsOnX + 1)
						* iSpaceBetweenPins + 2 * iDeltaMCU;

				// height that'll contain the master iNbPinsOnY
				iCoreHeight = iNbPinsOnY * iPinWidth + (iNbPinsOnY + 1)
						* iSpaceBetweenPins + 2 * iDeltaMCU;

			}

		}

		int prettyWidth, prettyHeight;

		// Set the finalSVGImage size (pretty printing uses this size to fill in
		// the SVG)
		if (iNbPinsOnX == 0) {
			// The page adds 72 for the outer pin rows (2*36) and a fixed 280 margin. With only
			// vertical pins the page is forced square.
			prettyWidth = iCoreWidth + 72 + 280;

			// force square page
			prettyHeight = prettyWidth;
		} else {
			// Pins inside the core add no outer depth, so only the margin is added.
			if (bPinsInside) {
				prettyWidth = iCoreWidth + 280;
				prettyHeight = iCoreHeight + 280;

			} else {
				prettyWidth = iCoreWidth + 72 + 280;
				prettyHeight = iCoreHeight + 72 + 280;

			}
		}
		// Draw St Logo image taking part of the core
		int availableWidthForSTLogo;
		int availableEightForSTLogo;
		if (iNbPinsOnX == 0) {
			availableWidthForSTLogo = (((iCoreWidth - 2 * spaceFor3DEffects)) * 90 / 100);
			availableEightForSTLogo = (((iCoreHeight - 2 * spaceFor3DEffects)) * 90 / 100);
		} else {
			if (bPinsInside) {
				availableWidthForSTLogo = ((iCoreWidth - 2 * iPinHeight) * 70 / 100);
				availableEightForSTLogo = ((iCoreHeight - 2 * iPinHeight) * 70 / 100);
			} else {
				availableWidthForSTLogo = (((iCoreWidth - 2 * spaceFor3DEffects)) * 50 / 100);
				availableEightForSTLogo = (((iCoreHeight - 2 * spaceFor3DEffects)) * 50 / 100);
			}

		}

		// compute the needed ratioX and ratioY
		float widthredim = (float) availableWidthForSTLogo / refimgChipWidth;
		float heightredim = (float) availableEightForSTLogo / refimgChipHeight;

		// The logo keeps a 200x127 aspect ratio and fits the tighter side. For a 120x120 area the
		// ratios are 0.6 and 0.945, coeff = 0.6, and the logo is 120x76. Draw also scales the name
		// fonts by coeff.
		coeff = Math.min(widthredim, heightredim);
		imgChipWidth = Math.round(refimgChipWidth * coeff);
		imgChipHeight = Math.round(refimgChipHeight * coeff);

		// position the MCU within its interior area
		iCoreX = (virtualWidth - iCoreWidth) / 2;
		// Centers the core in the virtual area. The result is negative when the virtual area is
		// smaller than the core.
		iCoreY = (virtualHeight - iCoreHeight) / 2;

		// First, horizontal pins -> starting from left/Upper position

		// case windows inside,the pin will be drawn inside
		int iLeftX;
		int iRightX;

		// Inside mode lays pins along the inner edges of the core. Otherwise they stick out one
		// pin depth beyond it.
		if (bPinsInside) {
			iLeftX = iCoreX;
			iRightX = iCoreX + iCoreWidth - iPinHeight;

		} else {
			iLeftX = iCoreX - iPinHeight;
			iRightX = iCoreX + iCoreWidth;
		}

		// Pin indices run counterclockwise from the top-left corner. The left side takes 0..Y-1
		// from top to bottom, and the right side takes X+Y..X+2Y-1 from bottom to top, because
		// iRight starts at the highest of these and counts down as iPosY goes down. With X=2 and
		// Y=2 the left side gets 0,1 and the right side gets 5 at the top and 4 below it.
		int iPosY = iCoreY + iSpaceBetweenPins + iDeltaMCU;

		// init right pin
		int iRight = iNbPinsOnX + 2 * iNbPinsOnY - 1;

		// print left pin HORIZ_LEFT and right pin HORIZ_RIGHT
		for (int iLeft = 0; iLeft < iNbPinsOnY; ++iLeft) {

			if (iLeft > 0) {
				// pos
				iPosY += iSpaceBetweenPins + iPinWidth;
			}
			if (iLeft < listOfPins.size()) {
				// set pin pos
				JPin pin = listOfPins.get(iLeft);
				pin.setCoord(iLeftX, iPosY, iPinWidth, iPinHeight,
						pinLayout.HORIZ_LEFT);
				listOfPins.set(iLeft, pin);
			}

			if (iRight < listOfPins.size()) {
				// set pin pos
				JPin pin = listOfPins.get(iRight);
				pin.setCoord(iRightX, iPosY, iPinWidth, iPinHeight,
						pinLayout.HORIZ_RIGHT);
				listOfPins.set(iRight, pin);
			}

			iRight--;
		}

		// Vertical pins print UPPER and LOWER

		int iUpperY = 0;
		int iLowerY = 0;

		if (bPinsInside) {
			iUpperY = iCoreY;
			iLowerY = iCoreY + iCoreHeight - iPinHeight;

		} else {
			iUpperY = iCoreY - iPinHeight;
			iLowerY = iCoreY + iCoreHeight;

		}

		int iPosX = iCoreX + iSpaceBetweenPins + iDeltaMCU;

		// for all pins (iNbPinsOnX == iNbPinsOnY != 0) then iUpper will be ok
		int iUpper = listOfPins.size() - 1;
		// This pins the top side to the last index of a full 2X+2Y pinout whatever the list size.
		// Indices past the list end are skipped by the size checks, and pins beyond 2X+2Y never
		// get coordinates.
		if (listOfPins.size() != ((2 * iNbPinsOnY) + (2 * iNbPinsOnX))) {
			iUpper = (2 * iNbPinsOnY) + (2 * iNbPinsOnX) - 1;
		}

		// The bottom side takes Y..Y+X-1 from left to right. The top side takes 2X+2Y-1 downwards
		// from left to right. With X=2 and Y=2 the bottom gets 2,3 and the top gets 7,6.
		int iLower = 0;

		for (iLower = 0; iLower < iNbPinsOnX; ++iLower) {

			if (iLower > 0) {
				// pos
				iPosX += iSpaceBetweenPins + iPinWidth;
			}

			if (iUpper < listOfPins.size()) {
				// set pin pos
				JPin pin = listOfPins.get(iUpper);
				pin.setCoord(iPosX, iUpperY, iPinHeight, iPinWidth,
						pinLayout.VERT_UPPER);
				listOfPins.set(iUpper, pin);
			}

			if (iLower + iNbPinsOnY < listOfPins.size()) {
				// set pin pos
				JPin pin = listOfPins.get(iLower + iNbPinsOnY);
				pin.setCoord(iPosX, iLowerY, iPinHeight, iPinWidth,
						pinLayout.VERT_LOWER);
				listOfPins.set(iLower + iNbPinsOnY, pin);
			}

			iUpper--;
		}

		return new Dimension(prettyWidth, prettyHeight);
	}

	@Override
	public Dimension getMcuCoreSize() {

		// return small dim
		return new Dimension(iCoreWidth, iCoreHeight);

	}

	@Override
	public String getPinName(int x, int y) {

		for (JPin pin : listOfPins) {
			if (pin.contains(x, y)) {
				// get the name of this pin
				return pin.getName();
			}
		}

		return "Unknown Pin";
	}

	@Override
	public String getPinTooltipStatus(int x, int y) {

		for (JPin pin : listOfPins) {
			if (pin.contains(x, y)) {

				// get the label of this pin
				String strRet = "<div style=\"margin-left:10px\">";

				strRet += String.format("<h4 style=\"margin-bottom:0px\">(%d)-%s : ", pin.getNumber(), pin.getName())
						+ pin.getLabel();

				if (pin.isLocked()) {
					// set lock status icon
					strRet += htmlForLockedPin;
				}

				// Power, reserved and unmapped pins show their first value. An empty value falls
				// back to the panel's reset state. For a power pin the value is "Power".
				if (pin.isPowerPin() || pin.isReservedPin() || !pin.isMapped()) {
					List<String> vals = pin.getValue();
					String pinValue = "";
					if (vals.size() > 0)
						pinValue = vals.get(0);

					if (pinValue.isEmpty())
						pinValue = PinOutPanel.getPinResetState();

					strRet += pinValue + "</h4><br>";
					strRet += "</div>";
				} else {
					// browse the list of signals
					// this pin is mapped, you'll be able to get all its
					// signals
					strRet += "</h4><ul style=\"margin-left:15px\">";
					Set<String> signals = pin.getMappedSignalModeConfigs();
					for (String sig : signals) {
						strRet += "<li>" + sig + "</li>";
					}
					strRet += "</ul>";
					if (!pin.getAlternatePins().isEmpty()) {
						strRet += "<i>&#60Ctrl+Click&#62 To Show Alternate(s)</i><br>";
					}
					strRet += "</div>";
				}

				return strRet;

			}
		}

		return "Unknown Pin";
	}

	// get the list of signal mapped on pin if any
	// and if its a power pin list only return "Power"
	@Override
	public List<String> getSignalMappedOnPin(String strPinName) {

		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0) {
				return pin.getValue();
			}
		}

		// An unknown pin yields a one-entry list, never an empty one.
		ArrayList<String> ret = new ArrayList<String>();
		ret.add("Unknown Pin");

		return ret;
	}

	@Override
	public void setPinOut(List<Pin> pinout) {
		// Replacing the pinout drops all coordinates. computeCoordinates must run again before
		// Draw or hit testing.
		listOfPins.clear();
		for (Pin pin : pinout) {
			listOfPins.add(new JPin(pin));
		}
	}

	@Override
	public Point getPinCenter(String pinName) {
		int i = 0;
		for (i = 0; i < listOfPins.size(); ++i) {
			JPin pin = listOfPins.get(i);
			// find pin name
			if (pin.getName().equals(pinName)) {
				// Maps to device coordinates with the x scale recorded at this pin's last drawPin,
				// applied to both axes.
				int incr = Math.min(pin.height, pin.width);
				int x, y;
				x = (int) Math.round((pin.x + incr / 2) * pin.scaleOnX);
				y = (int) Math.round((pin.y + incr / 2) * pin.scaleOnX);

				return new Point(x, y);
			}
		}

		return null;
	}

	@Override
	public boolean isReservedPin(String strPinName) {

		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0) {
				return pin.isReservedPin();
			}
		}

		return false;
	}

	@Override
	public boolean isSingleMappedPin(String strPinName) {
		for (JPin pin : listOfPins) {
			if (pin.getName().compareTo(strPinName) == 0) {
				return pin.isSingleMapped();
			}
		}

		return false;
	}

	// set alternate Pins
	protected void setAlternatePins(List<String> listOfAlternatePins) {
		for (JPin pin : listOfPins) {
			if (listOfAlternatePins.contains(pin.getName())) {
				pin.setPinAsAlternate(true);
			}
		}

	}

	// set alternate Block
	protected void setAlternateBlock(List<String> listOfAlternatePins) {

		// All flags are cleared first, so switching blocks removes the highlight of the previous
		// one.
		for (JPin pin : listOfPins) {
			// reset and set after
			pin.setPinAsBlockAlternate(false);

			if (listOfAlternatePins.contains(pin.getName())) {
				pin.setPinAsBlockAlternate(true);
			}
		}
	}

	// set moved Block
	protected void setMovedBlock(List<String> listOfBlockPins) {
		for (JPin pin : listOfPins) {
			if (listOfBlockPins.contains(pin.getName())) {
				pin.setPinAsBlockMoved(true);
			}
		}

	}

	public class JPin {

		private String strPinShortName;

		// pins specifications
		private int x, y, height, width;

		private pinLayout axe;

		// pin number
		int pinNb;
		// pin
		Pin pin;

		// if this pin is alternate to another
		private boolean alternatePin = false;

		// is associated to a block of pins
		private boolean alternatePinBlock = false;
		// is associated to a block of pins being moved
		private boolean movedPinBlock = false;

		// scaleOnX (forcing redim)
		private double scaleOnX = -1;

		// blinking characteristic
		boolean blinking = false;

		private JPin(Pin pinparam) {
			pin = pinparam;
			String pos = pin.getPosition();
			// The position must parse as an integer, or construction throws NumberFormatException.
			// Pin number 1 gets the marker circle.
			pinNb = Integer.valueOf(pos);
		}

		public String getName() {
			return pin.getName();
		}

		public List<String> getValue() {

			List<String> strValue;
			// list of signals mapped on the pin, or "Power"
			if (isPowerPin()) {
				strValue = new ArrayList<String>();
				strValue.add("Power");
			} else
				strValue = getMappedSignals();

			return strValue;
		}

		public int getNumber() {
			return pinNb;
		}

		public boolean isAlternatePin() {
			return alternatePin;
		}

		public boolean isPowerPin() {
			return pin.isPowerPin();
		}

		public boolean isSingleMapped() {
			return (!pin.isFree() && pin.isSingleMapped());
		}

		public boolean isReservedPin() {
			return pin.isReservedPin();
		}

		public boolean isMonoIOPin() {
			return pin.isMonoIOPin();
		}

		public void setPinAsAlternate(boolean setMode) {
			alternatePin = setMode;
		}

		// a pin is mapped if it has one of its signal mapped
		public boolean isMapped() {
			// Mapped means the pin reports a non-empty mapped signal name. getAlternatePins and
			// getAlternateBlocks rely on the same test.
			return !pin.getMappedSignal().isEmpty();
		}

		// Returns the block of pins associated with the mapped signal
		public List<String> getBlockOfPins() {
			String sigBeingMoved = pin.getMappedSignal();
			return pin.getPinBlock(sigBeingMoved);
		}

		public void setPinAsBlockAlternate(boolean alternate) {
			alternatePinBlock = alternate;
		}

		public boolean isAlternatePinBlock() {
			return alternatePinBlock;
		}

		public void setPinAsBlockMoved(boolean moved) {
			movedPinBlock = moved;
		}

		public boolean contains(int x1, int y1) {
			// Same (x, y, height, width) order as drawPin, so hit testing matches the painted
			// rectangle for all four axes.
			Rectangle rect = new Rectangle(x, y, height, width);
			return rect.contains(x1, y1);
		}

		// draw current pin
		public void drawPin(Graphics2D g2d) {

			int iXCircle = 0;
			int iYCircle = 0;

			// by default die labels
			Color textColor = Color.black;

			// Inside mode draws pins half transparent over the core. Outside mode fills without
			// antialiasing so the rectangle edges stay sharp.
			if (bPinsInside) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// pin letters are attenuated in superposit mode
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.5f));

			} else {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
			}

			// if pin as been searched for (blinking)
			if (blinking && fillempty) {
				// fill black rect others the pins keep their background color
				g2d.setColor(Color.BLACK);
				// A searched pin with inverse filling on overrides every other state color.
				g2d.fillRect(x, y, height, width);

				textColor = Color.WHITE;

			} else {
				// pin filling
				if (bColored) {
					// Fill precedence runs power, reserved, block alternate, alternate, moved,
					// single mapped, mapped, mono IO, then free. When bColored is false nothing is
					// filled and the text stays black.
					if (isPowerPin()) {
						g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));
						// main rect
						g2d.fillRect(x, y, height, width);

						textColor = colorsMgr.getColor("PinAlimTextColor");

					} else if (isReservedPin()) {
						// reserved pin ex: BOOT
						g2d.setColor(colorsMgr
								.getColor("ReservedPinBkgColor"));
						// main rect
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("ReservedPinTxtColor");

					} else if (alternatePinBlock) {
						g2d.setColor(colorsMgr.getColor("BlockPinBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("BlockPinTxtColor");
					} else if (alternatePin) {
						g2d.setColor(colorsMgr
								.getColor("AlternatePinBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("AlternatePinTxtColor");
					} else if (movedPinBlock) {
						g2d.setColor(colorsMgr.getColor("PinMovedBkgColor"));
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("PinMovedTxtColor");

					} else if (isSingleMapped()) {
						g2d.setColor(colorsMgr
								.getColor("PinSingleMappedColor"));
						g2d.fillRect(x, y, height, width);

						textColor = colorsMgr.getColor("PinNotInUseTxtColor");

					} else if (isMapped()) {
						g2d.setColor(colorsMgr.getColor("InUseColor"));
						g2d.fillRect(x, y, height, width);

						textColor = colorsMgr.getColor("PinInUseTxtColor");
					} else if (isMonoIOPin()) {
						g2d.setColor(colorsMgr.getColor("MonoIOPinBkgColor"));
						// main rect
						g2d.fillRect(x, y, height, width);
						textColor = colorsMgr.getColor("ReservedPinTxtColor");
					} else {
						g2d.setColor(colorsMgr.getColor("NotInUseColor"));
						g2d.fillRect(x, y, height, width);

						textColor = colorsMgr.getColor("PinNotInUseTxtColor");

					}

				}
			}

			boolean bInUse = isMapped();
			g2d.setColor(colorsMgr.getColor("ChipBorderColor"));

			g2d.drawRect(x, y, height, width);

			g2d.setColor(textColor);
			// save old transform
			AffineTransform aTOld = g2d.getTransform();

			// revert Antialias to drawstring
			if (!bPinsInside) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}
			// get fontmetrics
			FontMetrics fontMetrics = g2d.getFontMetrics();

			// The short name is cached and recomputed only when the horizontal scale of the
			// current transform changes. The initial -1 forces the first computation. A font
			// change at the same scale keeps the old short name.
			if (aTOld.getScaleX() != scaleOnX) {
				// update scaleX and short name
				scaleOnX = aTOld.getScaleX();

				strPinShortName = "";

				String strPinName = getName();

				if (fontMetrics.stringWidth(strPinName) < (iPinHeight - 2 * iExtraFont)) {
					strPinShortName = strPinName;
				} else {
					// Characters are prepended to "..", so the string measured is the prefix
					// reversed plus the dots. Its width stands in for prefix+"..". The loop stops
					// before the char that would push it past iPinHeight minus the inner margins.
					String strDummy = "..";

					for (int i = 0; i < strPinName.length(); ++i) {
						strDummy = strPinName.charAt(i) + strDummy;
						if (fontMetrics.stringWidth(strDummy) + 2 * iExtraFont > iPinHeight) {
							break;
						}
						strPinShortName += strPinName.charAt(i);
					}

					strPinShortName += "..";
				}
			}

			// A non-empty pin label replaces the signal list when labels are displayed. Otherwise
			// the mapped signal names are joined with single spaces.
			String strPinValue = "";

			// use the pin label if displayed and not empty, else the signals
			if (displayLabel && !pin.getPinLabel().isEmpty()) {
				strPinValue = pin.getPinLabel();
			} else {
				for (String sig : getMappedSignals()) {
					if (!strPinValue.isEmpty())
						strPinValue += " " + sig;
					else
						strPinValue = sig;
				}
			}

			AffineTransform aTNew;
			switch (axe) {
			case HORIZ_LEFT:

				// write pin name
				g2d.drawString(strPinShortName, x + iExtraFont, y + width - 2
						* iExtraFont);

				g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

				// circle position for pin number 1
				iXCircle = x + height + 15;
				iYCircle = y + width / 2 + 5;

				if (bInUse) {
					// mapped: write the value on the left of the pin
					if (bPinsInside) {
						g2d.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, 1.0f));
					}
					int iStrLength = fontMetrics.stringWidth(strPinValue);
					g2d.drawString(strPinValue, x - iStrLength - 10, y + width
							- 2 * iExtraFont);
				}

				break;

			case HORIZ_RIGHT:
				// write pin name
				g2d.drawString(strPinShortName, x + iExtraFont, y + width - 2
						* iExtraFont);

				g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

				if (bInUse) {
					if (bPinsInside) {
						g2d.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, 1.0f));
					}
					// mapped write pinSignal mapped
					g2d
							.drawString(strPinValue, x + height + 10, y + width
									- 2 * iExtraFont);

				}
				break;
			case VERT_UPPER:

				// Vertical names are drawn through a rotation about the text origin. g2d.transform
				// concatenates onto the current transform.
				aTNew = new AffineTransform();
				// rotate the buffer
				aTNew.rotate(3.0 * Math.PI / 2.0, x + height - 2 * iExtraFont, y
						+ width - iExtraFont);

				// apply
				g2d.transform(aTNew);

				g2d.drawString(strPinShortName, x + height - 2 * iExtraFont, y
						+ width - iExtraFont);

				g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

				if (bInUse) {
					// mapped write pinSignal mapped
					// anti rotation
					aTNew.rotate(Math.PI / 2.0, x + height - 2 * iExtraFont, y
							+ 2 * width);

					// apply
					g2d.transform(aTNew);
					if (bPinsInside) {
						g2d.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, 1.0f));
					}
					g2d.drawString(strPinValue, x + height - 2 * iExtraFont, y + 2 * width);

				}

				break;
			case VERT_LOWER:
				// circle position for pin number 1
				iXCircle = x + width;
				iYCircle = y - 10;

				aTNew = new AffineTransform();
				// rotate the buffer
				aTNew.rotate(Math.PI / 2.0, x + 2 * iExtraFont, y + 2 * iExtraFont);

				// apply
				g2d.transform(aTNew);

				g2d.drawString(strPinShortName, x + 2 * iExtraFont, y + 2 * iExtraFont);

				g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));

				if (bInUse) {
					// mapped write pinSignal mapped
					// anti rotation
					aTNew.rotate(3.0 * Math.PI / 2.0, x + iExtraFont, y - width);

					// apply
					g2d.transform(aTNew);
					if (bPinsInside) {
						g2d.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, 1.0f));
					}

					g2d.drawString(strPinValue, x + iExtraFont, y - width);

				}

				break;

			}

			// draw circle for pin number 1
			g2d.setColor(colorsMgr.getColor("ZeroPinCircleBkgColor"));
			// Restoring the saved transform undoes the label rotations before the pin-1 circle and
			// the next pin are drawn.
			g2d.setTransform(aTOld);

			if (pinNb == 1) {
				if (bPinsInside) {
					// attenuated in superposit mode
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.5f));
				}

				g2d.fillOval(iXCircle, iYCircle, 12, 12);
				// draw a small circle
				g2d.setColor(colorsMgr
						.getColor("ZeroPinCircleFgdColor"));
				g2d.drawOval(iXCircle, iYCircle, 12, 12);
			}


		}

		private void drawLockIcon(Graphics2D g2d) {
			// The icon offsets depend on which side of the core the pin sits.
			switch (axe) {
			case HORIZ_LEFT:
				g2d.drawImage(lockedPin, x + height - 6, y - width / 2, null);
				break;
			case HORIZ_RIGHT:
				g2d.drawImage(lockedPin, x + height - 6, y - width / 2, null);
				break;
			case VERT_UPPER:
				g2d.drawImage(lockedPin, x + height / 2, y - width / 2 + 6,
						null);
				break;
			case VERT_LOWER:
				g2d.drawImage(lockedPin, x + height / 2, y - width / 2 + 2,
						null);
				break;
			}

		}

		/**
		 * The width and height fields are crossed relative to the screen. Callers pass the depth
		 * as pinHeight for vertical pins and as pinWidth for horizontal ones. Every rectangle is
		 * then built as (x, y, height, width), so height is always the horizontal extent and width
		 * the vertical one.
		 */
		public void setCoord(int iPosX, int iPosY, int pinWidth, int pinHeight,
				pinLayout onAxe) {

			// set pin coordinate
			x = iPosX;
			y = iPosY;
			width = pinWidth;
			height = pinHeight;

			// set the axe to choose the right drawing method
			axe = onAxe;

		}

		public void resetSignal() {
			pin.unsetSignal();

		}

		public void resetSignal(String signal) {
			pin.unsetSignal(signal);

		}

		public void setSignal(String signal) {
			pin.setSignal(signal);

		}

		public List<String> getSignals() {
			return pin.getSignals();
		}

		// return the list of alternate blocks
		public List<ArrayList<String>> getAlternateBlocks(
				String strdestinationPinName) {
			String sigBeingMoved = pin.getMappedSignal();
			if (!sigBeingMoved.isEmpty()) {
				return pin.getAlternateBlocks(strdestinationPinName,
						sigBeingMoved);
			} else {
				// error not expected
				return new ArrayList<ArrayList<String>>();
			}
		}

		public List<String> getAlternatePins() {
			String sigBeingMoved = pin.getMappedSignal();
			List<String> listOfAlternatePins;
			if (!sigBeingMoved.isEmpty()) {

				// get the associated list of alternate pins for this signal
				listOfAlternatePins = pin
						.getListOfAlternatePins(sigBeingMoved);
			} else {
				// error not expected
				listOfAlternatePins = new ArrayList<String>();
			}
			return listOfAlternatePins;
		}

		public void moveToBlock(ArrayList<String> blockOfPins) {

			String sigBeingMoved = pin.getMappedSignal();
			pin.moveSignal(sigBeingMoved, blockOfPins);

		}

		public List<String> getMappedSignals() {
			List<String> signalNames = new ArrayList<String>();
			List<Signal> signals = pin.getMappedSignals();
			for (Signal sig : signals) {
				signalNames.add(sig.getName());
			}
			return signalNames;
		}

		public Set<String> getMappedSignalModeConfigs() {

			// A set, so duplicate signal and mode texts appear once in the tooltip, in no fixed
			// order.
			Set<String> configs = new HashSet<String>();
			List<Signal> signals = pin.getMappedSignals();
			for (Signal sig : signals) {
				List<Mode> modes = sig.getMappedModes();
				if (modes.isEmpty()) {
					configs.add(sig.getName() + " (no mode)");
				} else {
					for (Mode mode : modes) {
						// The grandparent mode is dereferenced unchecked, so every mapped mode
						// needs two parent levels.
						String subnodeName = "";
						// prefix with the forefather mode name if any
						if (mode.getParentMode().getParentMode()
								.isForeFatherMode()) {
							subnodeName = mode.getParentMode().getParentMode()
									.getName()
									+ ":";
						}
						if (!mode.getParentMode().isBoolean()) {
							configs.add(sig.getName() + " (" + subnodeName
									+ mode.getParentMode().getName() + " "
									+ mode.getName() + ")");
						} else {
							if (mode.getParentMode().isShrunk()) {
								configs.add(sig.getName() + " (" + subnodeName
										+ mode.getShrunkName() + ")");
							} else {
								configs.add(sig.getName() + " (" + subnodeName
										+ mode.getName() + ")");
							}
						}
					}
				}
			}
			return configs;
		}

		public String getLabel() {
			return pin.getPinLabel();

		}

		public void setPinBlinking(boolean b) {
			blinking = b;
		}

		private boolean isLocked() {
			return pin.isLocked();
		}

	}

}
