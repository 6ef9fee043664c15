// Stand-in for the Umeng share SDK, written for this app: how the share board is placed. The board
// is a plain list without icons, so the item shape is taken and not used.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int SHAREBOARD_POSITION_CENTER = 1;
    public static final int BG_SHAPE_CIRCULAR = 1;

    /** Any other value than SHAREBOARD_POSITION_CENTER puts the board at the bottom. */
    public int position;

    public void setShareboardPostion(int position) {
        this.position = position;
    }

    public void setMenuItemBackgroundShape(int shape) {
    }
}
