/*
 * Computes the on-screen rectangles of a mosaic of video windows arranged in a grid. Static fields
 * hold process-wide defaults (screen size, border width, bottom text strip height, video aspect
 * ratio); the static setters clamp them, and every later layout reads them. An OptionalParam can
 * override these defaults for a single build. The count constructor splits the drawing area into
 * xNum by yNum cells, shrinks each cell to the chosen aspect ratio, spreads the leftover space
 * evenly as borders, and stores each rectangle under a row-major slot index. A Template only
 * supplies the column and row counts, while the map constructor adopts ready-made rectangles
 * without any computation.
 */
package android.ccdt.mosaic;

import android.ccdt.dvb.data.StWindowRect;
import android.ccdt.utils.DvbLog;

import java.util.HashMap;
import java.util.Map;

public class MosaicLayout {
    private static DvbLog ms_log = new DvbLog(MosaicLayout.class);
    private static int msMinBorderPixel = 6; // 6像素
    /**
     * Static and shared by all instances: each count-based build rewrites it, true when the
     * horizontal gap between windows is not larger than the vertical gap.
     */
    private static boolean msIsMinBrdPixHorizon = true; //最小边框是横向的。

    /**
     * Height reserved under every row of windows, for example for a caption; it is subtracted once
     * per row in the vertical math.
     */
    private static int msBottomTextHeightPixel = 0;
    private static Ratio msVideoRatio = Ratio.R16x9;

    /**
     * Default drawing area when no OptionalParam region is given; setScreenRect only changes it
     * for layouts built afterwards, existing layouts keep their rectangles.
     */
    private static int msScreenWidth = 1280;
    private static int msScreenHeight = 720;

    ///////////////////////////////////////////////////////////////////////////////////////

    public static void setScreenRect(int width, int height)
    {
        // Stored as given, with no range check.
        ms_log.LOGD("setScreenRect(), set screen size. width="+width+", height="+height);
        msScreenWidth = width;
        msScreenHeight = height;
    }

    /**
     * Clamps to [4,20], so 2 becomes 4 and 30 becomes 20; only layouts built afterwards use it.
     */
    public static void setBorderPixel(int borderPixel)
    {
        if (borderPixel < 4) {
            borderPixel = 4;
        }
        if (borderPixel > 20) {
            borderPixel = 20; //最大边宽
        }

        ms_log.LOGD("setBorderPixel(), set border pixel. borderPixel="+borderPixel);
        msMinBorderPixel = borderPixel;
    }

    /**
     * Clamps to [0,50]; the height is reserved once under every row, so in a 2-row grid a value of
     * 20 takes 40 pixels from the video height.
     */
    public static void setBottomTextHeightPixel(int textHeightPixel)
    {
        if (textHeightPixel < 0) {
            textHeightPixel = 0;
        }

        if (textHeightPixel > 50) { //最大50像素
            textHeightPixel = 50;
        }

        ms_log.LOGD("setBottomTextHeightPixel(), set text height pixel! textHeightPixel="+textHeightPixel);
        msBottomTextHeightPixel = textHeightPixel;
    }

    /**
     * A null ratio is ignored and leaves the previous default in place.
     */
    public static void setVideoRation(Ratio ratio)
    {
        if (ratio != null) {
            msVideoRatio = ratio;
        }
    }

    /**
     * Aspect choices for each window; getRatioX/getRatioY give the width and height parts (16:9,
     * 4:3), while RFullScreen gives 1:1 but the constructor skips the aspect step for it, so those
     * windows fill their whole cells.
     */
    public enum Ratio {
        R4x3,
        R16x9,
        RFullScreen;

        protected int getRatioX()
        {
            return (this==R16x9?16:(this==R4x3?4:1));
        }

        protected int getRatioY()
        {
            return (this==R16x9?9:(this==R4x3?3:1));
        }
    }

    /**
     * Preset grids named by window count; GridN are multi-row grids, Horizontial* are one row of N
     * windows and Vertical* one column of N.
     */
    public enum Template {
        Grid4,  //4宫格
        Grid6,  //6宫格
        Grid8,  //8宫格
        Grid9,  //9宫格
        Grid10, //10宫格
        Grid12, //12宫格
        Grid16, //16宫格

        Horizontial4,
        Horizontial5,
        Horizontial6,
        Horizontial7,

        Vertical4,
        Vertical5,
        Vertical6,
        Vertical7;

        public final int getXSlot()
        {
            if (this == Grid4) {
                return 2;
            } else if (this == Grid6) {
                return 3;
            } else if (this == Grid8) {
                return 4;
            } else if (this == Grid9) {
                return 3;
            } else if (this == Grid10) {
                return 5;
            } else if (this == Grid12) {
                return 4;
            } else if (this == Grid16) {
                return 4;
            } else if (this == Horizontial4) {
                return 4;
            } else if (this == Horizontial5) {
                return 5;
            } else if (this == Horizontial6) {
                return 6;
            } else if (this == Horizontial7) {
                return 7;
            } else if (this==Vertical4 || this==Vertical5 || this==Vertical6 || this==Vertical7) {
                return 1; //单列窗口宽度为1
            }

            return 3;
        }

        /**
         * Rows per template; multiplied by getXSlot it gives the slot count, e.g. Grid12 is 4 x 3
         * = 12 and Grid10 is 5 x 2 = 10.
         */
        public final int getYSlot()
        {
            if (this == Grid4) {
                return 2;
            } else if (this == Grid6) {
                return 2;
            } else if (this == Grid8) {
                return 2;
            } else if (this == Grid9) {
                return 3;
            } else if (this == Grid10) {
                return 2;
            } else if (this == Grid12) {
                return 3;
            } else if (this == Grid16) {
                return 4;
            } else if (this == Vertical4) {
                return 4;
            } else if (this == Vertical5) {
                return 5;
            } else if (this == Vertical6) {
                return 6;
            } else if (this == Vertical7) {
                return 7;
            } else if (this==Horizontial4 || this==Horizontial5 || this==Horizontial6 || this==Horizontial7) {
                return 1;
            }

            return 2;
        }
    }

    /**
     * Per-layout overrides; a null ratio or a negative number keeps the static default. The region
     * is used only when all four layout values are positive.
     */
    public static final class OptionalParam {
        /** 视频比例, 目前只支持16:9| 4:3| 全屏。 */
        public Ratio ratio = null;

        //取值[0,50]，单位：像素。缺省值：0
        public int bottomTextHeightPixel = -1;
        //取值[4,20]，单位：像素。边框的宽度最小不低于4，最大不超过20。 缺省值：6
        public int minBorderPixel = -1;

        /**视图的起始坐标和宽高，若内容大于展示区大小，将缩小。*/
        public int layoutLeft = -1;
        public int layoutTop = -1;
        public int layoutWidth = -1;
        public int layoutHeight = -1;
    }

    /**
     * Slot index to rectangle; the count constructor fills it row by row, so index = y*xNum + x.
     */
    private Map<Integer, StWindowRect> mSlotRect = new  HashMap<Integer, StWindowRect>();
    /**
     * Columns and rows of the grid; they stay -1 for a layout built from a given map.
     */
    private int mXSlotNum = -1;
    private int mYSlotNum = -1;
    /**
     * True only for the Template constructor; MosaicLayoutCtrl.onCalcFocusMove uses it to decide
     * whether slot indexes follow the grid.
     */
    private boolean mbUseTemplate = false;

    public MosaicLayout(int xNum, int yNum, OptionalParam optionalParam)
    {
        // Counts below 1 are raised to 1, so even a 0 x 0 request yields one slot.
        int xNumCopy = (xNum < 1 ? 1 : xNum);
        int yNumCopy = (yNum < 1 ? 1 : yNum);

        // Start from the static defaults; the OptionalParam values below override them only for
        // this build, except the border width, which is also written back.
        Ratio ratio = msVideoRatio;
        int minBorderPixel = msMinBorderPixel;
        int bottomTextHeightPixel = msBottomTextHeightPixel;
        int layoutLeft = 0;
        int layoutTop = 0;
        int layoutWidth = msScreenWidth;
        int layoutHeight = msScreenHeight;

        if (optionalParam != null) {
            if (optionalParam.ratio != null) {
                ratio = optionalParam.ratio;
                ms_log.LOGD("MosaicLayout(), use option param! ratio="+ratio);
            }

            if (optionalParam.minBorderPixel >= 0) {
                // This also overwrites the shared static default with the value clamped to [4,20],
                // so later layouts and getMinBorderPixel see it.
                minBorderPixel = optionalParam.minBorderPixel;
                if (minBorderPixel < 4) {
                    minBorderPixel = 4;
                }
                if (minBorderPixel > 20) {
                    minBorderPixel = 20; //最大边宽
                }
                msMinBorderPixel = minBorderPixel;

                ms_log.LOGD("MosaicLayout(), use option param! minBorderPixel="+minBorderPixel);
            }

            if (optionalParam.bottomTextHeightPixel >= 0) {
                bottomTextHeightPixel = optionalParam.bottomTextHeightPixel;
                if (bottomTextHeightPixel < 0) {
                    bottomTextHeightPixel = 0;
                }

                if (bottomTextHeightPixel > 50) { //最大50像素
                    bottomTextHeightPixel = 50;
                }

                ms_log.LOGD("MosaicLayout(), use option param! bottomTextHeightPixel="+bottomTextHeightPixel);
            }

            // A region starting at x 0 or y 0 fails this test and falls back to the full screen
            // from (0,0).
            if (optionalParam.layoutLeft > 0 && optionalParam.layoutTop > 0
                    && optionalParam.layoutWidth > 0 && optionalParam.layoutHeight > 0) {
                layoutLeft = optionalParam.layoutLeft;
                layoutTop = optionalParam.layoutTop;

                layoutWidth = optionalParam.layoutWidth;
                layoutHeight = optionalParam.layoutHeight;

                ms_log.LOGD("MosaicLayout(), use option param! layoutWidth="
                        +layoutWidth+", layoutHeight="+layoutHeight);
            }
        }

        // Space per cell after removing the borders, plus text strips for rows; the operands are
        // ints, so the division truncates before the double is stored. With defaults 1280x720,
        // border 6, 3x2: x = 1256/3 = 418, y = 702/2 = 351.
        double xScalerUnit = (layoutWidth - (xNumCopy+1)*minBorderPixel - layoutLeft)/xNumCopy;
        double yScalerUnit = (layoutHeight - (yNumCopy+1)*minBorderPixel - yNumCopy*bottomTextHeightPixel - layoutTop)/yNumCopy;
        // For a fixed aspect, convert both to ratio units, keep the smaller so the window fits
        // both ways, then scale back: 418/16 = 26.125 and 351/9 = 39, so 26.125 wins, giving 418 x
        // 235.125, truncated to 418 x 235.
        if (ratio==Ratio.R4x3 || ratio==Ratio.R16x9) {
            xScalerUnit /= ratio.getRatioX();
            yScalerUnit /= ratio.getRatioY();

            if (xScalerUnit < yScalerUnit) {
                yScalerUnit = xScalerUnit;
            }
            xScalerUnit = yScalerUnit*ratio.getRatioX();
            yScalerUnit *= ratio.getRatioY();
        }

        //计算每个窗口的位置坐标和大小
        int xVideoPixel = (int)xScalerUnit;
        int yVideoPixel = (int)yScalerUnit;

        // Leftover width is shared evenly among xNum+1 gaps, both screen edges included; in the
        // example (1280-3*418)/4 = 6 and (720-2*235)/3 = 83, so windows sit centred with wide gaps
        // above and below.
        int xBorderPixel = (layoutWidth - xNumCopy*xVideoPixel) - layoutLeft;
        xBorderPixel = xBorderPixel/(xNumCopy+1);

        int yBorderPixel = (layoutHeight - yNumCopy*yVideoPixel - yNumCopy*bottomTextHeightPixel) - layoutTop;
        yBorderPixel = yBorderPixel/(yNumCopy+1);

        ms_log.LOGD("MosaicLayout(), xNum="+xNumCopy+", yNum="+yNumCopy+", xVideoPixel="+xVideoPixel
                +", yVideoPixel="+yVideoPixel+", xBorderPixel="+xBorderPixel+", yBorderPixel="+yBorderPixel);

        // Here 6 <= 83 gives true; the flag is static, so it describes the most recent layout
        // computed, not necessarily this instance.
        if (xBorderPixel > yBorderPixel) {
            msIsMinBrdPixHorizon = false;
        } else {
            msIsMinBrdPixHorizon = true;
        }

        // Slots are numbered left to right, then top to bottom; in the example slot 4 (x=1, y=1)
        // lands at left 418+2*6 = 430, top 235+2*83 = 401.
        mSlotRect.clear();
        int slotIdx = 0;

        for (int y=0; y<yNumCopy; y++) {
            for (int x=0; x<xNumCopy; x++) {
                StWindowRect rc = new StWindowRect();
                rc.left = (x*xVideoPixel) + ((x+1)*xBorderPixel) + layoutLeft;
                // Each earlier row also adds its text strip height, so every strip lies directly
                // under the window above it.
                rc.top = (y*yVideoPixel) + (y*bottomTextHeightPixel) + ((y+1)*yBorderPixel) + layoutTop;
                rc.width = xVideoPixel;
                rc.height = yVideoPixel;
                ms_log.LOGD("MosaicLayout(), slot["+slotIdx+"]="+rc);

                mSlotRect.put(slotIdx++, rc);
            }
        }

        mXSlotNum = xNumCopy;
        mYSlotNum = yNumCopy;
    }

    public MosaicLayout(Template type, OptionalParam optionalParam)
    {
        // Only the grid counts come from the template; sizes still follow the static defaults and
        // optionalParam.
        this(type.getXSlot(), type.getYSlot(), optionalParam);
        mbUseTemplate = true;
    }

    public MosaicLayout(Map<Integer, StWindowRect> slotRect)
    {
        // The caller's map is kept by reference, so later changes to it show here; grid counts
        // stay -1 and template use stays false, so focus moves step by index.
        mSlotRect = slotRect;

        ms_log.LOGD("MosaicLayout(), user given slot layout. count="+mSlotRect.size());
        for (Map.Entry<Integer, StWindowRect> slot : slotRect.entrySet()) {
            ms_log.LOGD("MosaicLayout(), slot["+slot.getKey()+"]="+slot.getValue());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    public int getSlotCount()
    {
        return (mSlotRect!=null ? mSlotRect.size() : 0);
    }

    public Map<Integer, StWindowRect> getSlotRectMap()
    {
        return mSlotRect;
    }

    public StWindowRect getSlotRect(int slot)
    {
        return mSlotRect.get(slot);
    }

    public int getXSlotNum()
    {
        return mXSlotNum;
    }

    public int getYSlotNum()
    {
        return mYSlotNum;
    }

    /**
     * Returns the static value, which reflects the last setter call or override, not necessarily
     * what this layout was built with.
     */
    public int getMinBorderPixel()
    {
        return msMinBorderPixel;
    }

    public boolean isMinBrdPixHorizon()
    {
        return msIsMinBrdPixHorizon;
    }

    public boolean isUseTemplate()
    {
        return mbUseTemplate;
    }
}
