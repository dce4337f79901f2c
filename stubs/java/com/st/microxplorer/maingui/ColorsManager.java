/*
 * Stand-in for the host application (not part of the plug-in): the host's colour table, one plain
 * colour per key that the plug-in asks for, each pin state in its own colour.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ColorsManager implements IPluginColorsManager {

    private final Map<String, Color> colors = new HashMap<>();

    public ColorsManager() {
        colors.put("ChipGradient1Color", new Color(90, 90, 90));
        colors.put("ChipGradient2Color", new Color(150, 150, 150));
        colors.put("ChipBorderColor", Color.BLACK);
        colors.put("Chip3DBorder1Color", Color.WHITE);
        colors.put("Chip3DBorder2Color", Color.DARK_GRAY);
        colors.put("ChipTextColor", Color.WHITE);
        colors.put("NotInUseColor", new Color(220, 220, 220));
        colors.put("InUseColor", new Color(60, 180, 75));
        colors.put("PinSingleMappedColor", new Color(255, 165, 0));
        colors.put("MonoIOPinBkgColor", new Color(250, 240, 200));
        colors.put("PinAlimBkgColor", new Color(120, 140, 60));
        colors.put("ReservedPinBkgColor", new Color(190, 190, 120));
        colors.put("AlternatePinBkgColor", new Color(255, 255, 100));
        colors.put("BlockPinBkgColor", new Color(100, 200, 255));
        colors.put("PinMovedBkgColor", new Color(200, 120, 255));
        colors.put("PinAlimTextColor", Color.WHITE);
        colors.put("ReservedPinTxtColor", Color.BLACK);
        colors.put("AlternatePinTxtColor", Color.BLACK);
        colors.put("BlockPinTxtColor", Color.BLACK);
        colors.put("PinMovedTxtColor", Color.BLACK);
        colors.put("PinInUseTxtColor", Color.BLACK);
        colors.put("PinNotInUseTxtColor", Color.BLACK);
        colors.put("PinDetailTxtColor", new Color(0, 0, 128));
        colors.put("PopupInUseColor", new Color(180, 230, 180));
        colors.put("PopupNotInUseColor", new Color(235, 235, 235));
        colors.put("ZeroPinCircleBkgColor", Color.WHITE);
        colors.put("ZeroPinCircleFgdColor", Color.BLACK);
    }

    @Override
    public Color getColor(String key) {
        return colors.get(key);
    }
}
