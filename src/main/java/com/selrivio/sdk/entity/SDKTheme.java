package com.selrivio.sdk.entity;

import android.graphics.Typeface;

/**
 * The host's look for the SDK's screens: drawable and colour resource ids, and a font. Built once
 * per call of ClientCallback.sdkTheme().
 */
public class SDKTheme {
    private int screenBG;
    private int iconBGColor;
    private int tabSelectedBG;
    private int tabDisabledBG;
    private int tabSelectedTextColor;
    private int tabDisabledTextColor;
    private int toolbarTitlePrimaryColor;
    private int toolbarTitleSecondaryColor;
    private int toolbarBG;
    private int toolbarBGSmall;
    private int listContainerBG;
    private int listContainerNoteTextColor;
    private int containerListItemBG;
    private int containerListItemPrimaryTextColor;
    private int containerListItemSecondaryTextColor;
    private int containerListItemPrimaryBtnBG;
    private int containerListItemPrimaryBtnTextColor;
    private int containerListItemSecondaryBtnBG;
    private int containerListItemSecondaryBtnTextColor;
    private int gridItemBG;
    private int gridItemFG;
    private int gridItemClose;
    private int gridItemTextColor;
    private int gridItemBtnBG;
    private int gridItemBtnTextColor;
    private int waitingRoomPrimaryCardBG;
    private int waitingRoomPrimaryCardTextColor;
    private int waitingRoomPrimaryCardSecondaryTextColor;
    private int waitingRoomShareCardBG;
    private int waitingRoomShareCardTextColor;
    private int waitingRoomWhatsAppShare;
    private int waitingRoomOtherShare;
    private int waitingRoomCircleVSBG;
    private int waitingRoomCircleVSTextColor;
    private int leaderBoardFirstRankBG;
    private int leaderBoardFirstRankPrimaryTextColor;
    private int leaderBoardFirstRankSecondaryTextColor;
    private int leaderBoardSecondRankBG;
    private int leaderBoardSecondRankPrimaryTextColor;
    private int leaderBoardSecondRankSecondaryTextColor;
    private int leaderBoardThirdRankBG;
    private int leaderBoardThirdRankPrimaryTextColor;
    private int leaderBoardThirdRankSecondaryTextColor;
    private int popupBG;
    private int popupFG;
    private int popupPrimaryTextColor;
    private int popupHighlightTextColor;
    private int popupInputBG;
    private int popupInputTextColor;
    private int popupInputHintColor;
    private int popupInputCursorDrawable;
    private int popupBtnBG;
    private int popupBtnTextColor;
    private int btnClose;
    private Typeface fontTypeface;
    private int createBoldTypeface;
    private int primaryTextColor;
    private int primaryButtonBG;
    private int disabledButtonBG;
    private int disabledButtonTextColor;
    private int primaryButtonTextColor;
    private int primaryLoaderColor;
    private int bottomSheetBG;
    private int bottomSheetPrimaryColor;
    private int bottomSheetPrimaryButtonBG;
    private int bottomSheetInputBG;
    private int bottomSheetInputTextColor;
    private int bottomSheetInputHintColor;
    private int bottomSheetInputCursorDrawable;
    private int bottomSheetSecondaryButtonBG;
    private int bottomSheetPrimaryButtonTextColor;
    private int bottomSheetSecondaryButtonTextColor;
    private int greenTextColor;

    public int getScreenBG() {
        return screenBG;
    }

    public int getIconBGColor() {
        return iconBGColor;
    }

    public int getToolbarTitlePrimaryColor() {
        return toolbarTitlePrimaryColor;
    }

    public int getToolbarTitleSecondaryColor() {
        return toolbarTitleSecondaryColor;
    }

    public int getToolbarBG() {
        return toolbarBG;
    }

    public int getListContainerBG() {
        return listContainerBG;
    }

    public int getListContainerNoteTextColor() {
        return listContainerNoteTextColor;
    }

    public int getContainerListItemBG() {
        return containerListItemBG;
    }

    public int getContainerListItemPrimaryTextColor() {
        return containerListItemPrimaryTextColor;
    }

    public int getContainerListItemSecondaryTextColor() {
        return containerListItemSecondaryTextColor;
    }

    public int getPopupBG() {
        return popupBG;
    }

    public int getPopupFG() {
        return popupFG;
    }

    public int getBtnClose() {
        return btnClose;
    }

    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public int getPrimaryButtonBG() {
        return primaryButtonBG;
    }

    public int getPrimaryButtonTextColor() {
        return primaryButtonTextColor;
    }

    public int getGreenTextColor() {
        return greenTextColor;
    }

    public static class Builder {
        private final SDKTheme theme = new SDKTheme();

        public Builder screenBG(int screenBG) {
            theme.screenBG = screenBG;
            return this;
        }

        public Builder iconBGColor(int iconBGColor) {
            theme.iconBGColor = iconBGColor;
            return this;
        }

        public Builder tabSelectedBG(int tabSelectedBG) {
            theme.tabSelectedBG = tabSelectedBG;
            return this;
        }

        public Builder tabDisabledBG(int tabDisabledBG) {
            theme.tabDisabledBG = tabDisabledBG;
            return this;
        }

        public Builder tabSelectedTextColor(int tabSelectedTextColor) {
            theme.tabSelectedTextColor = tabSelectedTextColor;
            return this;
        }

        public Builder tabDisabledTextColor(int tabDisabledTextColor) {
            theme.tabDisabledTextColor = tabDisabledTextColor;
            return this;
        }

        public Builder toolbarTitlePrimaryColor(int toolbarTitlePrimaryColor) {
            theme.toolbarTitlePrimaryColor = toolbarTitlePrimaryColor;
            return this;
        }

        public Builder toolbarTitleSecondaryColor(int toolbarTitleSecondaryColor) {
            theme.toolbarTitleSecondaryColor = toolbarTitleSecondaryColor;
            return this;
        }

        public Builder toolbarBG(int toolbarBG) {
            theme.toolbarBG = toolbarBG;
            return this;
        }

        public Builder toolbarBGSmall(int toolbarBGSmall) {
            theme.toolbarBGSmall = toolbarBGSmall;
            return this;
        }

        public Builder listContainerBG(int listContainerBG) {
            theme.listContainerBG = listContainerBG;
            return this;
        }

        public Builder listContainerNoteTextColor(int listContainerNoteTextColor) {
            theme.listContainerNoteTextColor = listContainerNoteTextColor;
            return this;
        }

        public Builder containerListItemBG(int containerListItemBG) {
            theme.containerListItemBG = containerListItemBG;
            return this;
        }

        public Builder containerListItemPrimaryTextColor(int containerListItemPrimaryTextColor) {
            theme.containerListItemPrimaryTextColor = containerListItemPrimaryTextColor;
            return this;
        }

        public Builder containerListItemSecondaryTextColor(int containerListItemSecondaryTextColor) {
            theme.containerListItemSecondaryTextColor = containerListItemSecondaryTextColor;
            return this;
        }

        public Builder containerListItemPrimaryBtnBG(int containerListItemPrimaryBtnBG) {
            theme.containerListItemPrimaryBtnBG = containerListItemPrimaryBtnBG;
            return this;
        }

        public Builder containerListItemPrimaryBtnTextColor(int containerListItemPrimaryBtnTextColor) {
            theme.containerListItemPrimaryBtnTextColor = containerListItemPrimaryBtnTextColor;
            return this;
        }

        public Builder containerListItemSecondaryBtnBG(int containerListItemSecondaryBtnBG) {
            theme.containerListItemSecondaryBtnBG = containerListItemSecondaryBtnBG;
            return this;
        }

        public Builder containerListItemSecondaryBtnTextColor(int containerListItemSecondaryBtnTextColor) {
            theme.containerListItemSecondaryBtnTextColor = containerListItemSecondaryBtnTextColor;
            return this;
        }

        public Builder gridItemBG(int gridItemBG) {
            theme.gridItemBG = gridItemBG;
            return this;
        }

        public Builder gridItemFG(int gridItemFG) {
            theme.gridItemFG = gridItemFG;
            return this;
        }

        public Builder gridItemClose(int gridItemClose) {
            theme.gridItemClose = gridItemClose;
            return this;
        }

        public Builder gridItemTextColor(int gridItemTextColor) {
            theme.gridItemTextColor = gridItemTextColor;
            return this;
        }

        public Builder gridItemBtnBG(int gridItemBtnBG) {
            theme.gridItemBtnBG = gridItemBtnBG;
            return this;
        }

        public Builder gridItemBtnTextColor(int gridItemBtnTextColor) {
            theme.gridItemBtnTextColor = gridItemBtnTextColor;
            return this;
        }

        public Builder waitingRoomPrimaryCardBG(int waitingRoomPrimaryCardBG) {
            theme.waitingRoomPrimaryCardBG = waitingRoomPrimaryCardBG;
            return this;
        }

        public Builder waitingRoomPrimaryCardTextColor(int waitingRoomPrimaryCardTextColor) {
            theme.waitingRoomPrimaryCardTextColor = waitingRoomPrimaryCardTextColor;
            return this;
        }

        public Builder waitingRoomPrimaryCardSecondaryTextColor(int waitingRoomPrimaryCardSecondaryTextColor) {
            theme.waitingRoomPrimaryCardSecondaryTextColor = waitingRoomPrimaryCardSecondaryTextColor;
            return this;
        }

        public Builder waitingRoomShareCardBG(int waitingRoomShareCardBG) {
            theme.waitingRoomShareCardBG = waitingRoomShareCardBG;
            return this;
        }

        public Builder waitingRoomShareCardTextColor(int waitingRoomShareCardTextColor) {
            theme.waitingRoomShareCardTextColor = waitingRoomShareCardTextColor;
            return this;
        }

        public Builder waitingRoomWhatsAppShare(int waitingRoomWhatsAppShare) {
            theme.waitingRoomWhatsAppShare = waitingRoomWhatsAppShare;
            return this;
        }

        public Builder waitingRoomOtherShare(int waitingRoomOtherShare) {
            theme.waitingRoomOtherShare = waitingRoomOtherShare;
            return this;
        }

        public Builder waitingRoomCircleVSBG(int waitingRoomCircleVSBG) {
            theme.waitingRoomCircleVSBG = waitingRoomCircleVSBG;
            return this;
        }

        public Builder waitingRoomCircleVSTextColor(int waitingRoomCircleVSTextColor) {
            theme.waitingRoomCircleVSTextColor = waitingRoomCircleVSTextColor;
            return this;
        }

        public Builder leaderBoardFirstRankBG(int leaderBoardFirstRankBG) {
            theme.leaderBoardFirstRankBG = leaderBoardFirstRankBG;
            return this;
        }

        public Builder leaderBoardFirstRankPrimaryTextColor(int leaderBoardFirstRankPrimaryTextColor) {
            theme.leaderBoardFirstRankPrimaryTextColor = leaderBoardFirstRankPrimaryTextColor;
            return this;
        }

        public Builder leaderBoardFirstRankSecondaryTextColor(int leaderBoardFirstRankSecondaryTextColor) {
            theme.leaderBoardFirstRankSecondaryTextColor = leaderBoardFirstRankSecondaryTextColor;
            return this;
        }

        public Builder leaderBoardSecondRankBG(int leaderBoardSecondRankBG) {
            theme.leaderBoardSecondRankBG = leaderBoardSecondRankBG;
            return this;
        }

        public Builder leaderBoardSecondRankPrimaryTextColor(int leaderBoardSecondRankPrimaryTextColor) {
            theme.leaderBoardSecondRankPrimaryTextColor = leaderBoardSecondRankPrimaryTextColor;
            return this;
        }

        public Builder leaderBoardSecondRankSecondaryTextColor(int leaderBoardSecondRankSecondaryTextColor) {
            theme.leaderBoardSecondRankSecondaryTextColor = leaderBoardSecondRankSecondaryTextColor;
            return this;
        }

        public Builder leaderBoardThirdRankBG(int leaderBoardThirdRankBG) {
            theme.leaderBoardThirdRankBG = leaderBoardThirdRankBG;
            return this;
        }

        public Builder leaderBoardThirdRankPrimaryTextColor(int leaderBoardThirdRankPrimaryTextColor) {
            theme.leaderBoardThirdRankPrimaryTextColor = leaderBoardThirdRankPrimaryTextColor;
            return this;
        }

        public Builder leaderBoardThirdRankSecondaryTextColor(int leaderBoardThirdRankSecondaryTextColor) {
            theme.leaderBoardThirdRankSecondaryTextColor = leaderBoardThirdRankSecondaryTextColor;
            return this;
        }

        public Builder popupBG(int popupBG) {
            theme.popupBG = popupBG;
            return this;
        }

        public Builder popupFG(int popupFG) {
            theme.popupFG = popupFG;
            return this;
        }

        public Builder popupPrimaryTextColor(int popupPrimaryTextColor) {
            theme.popupPrimaryTextColor = popupPrimaryTextColor;
            return this;
        }

        public Builder popupHighlightTextColor(int popupHighlightTextColor) {
            theme.popupHighlightTextColor = popupHighlightTextColor;
            return this;
        }

        public Builder popupInputBG(int popupInputBG) {
            theme.popupInputBG = popupInputBG;
            return this;
        }

        public Builder popupInputTextColor(int popupInputTextColor) {
            theme.popupInputTextColor = popupInputTextColor;
            return this;
        }

        public Builder popupInputHintColor(int popupInputHintColor) {
            theme.popupInputHintColor = popupInputHintColor;
            return this;
        }

        public Builder popupInputCursorDrawable(int popupInputCursorDrawable) {
            theme.popupInputCursorDrawable = popupInputCursorDrawable;
            return this;
        }

        public Builder popupBtnBG(int popupBtnBG) {
            theme.popupBtnBG = popupBtnBG;
            return this;
        }

        public Builder popupBtnTextColor(int popupBtnTextColor) {
            theme.popupBtnTextColor = popupBtnTextColor;
            return this;
        }

        public Builder btnClose(int btnClose) {
            theme.btnClose = btnClose;
            return this;
        }

        public Builder fontTypeface(Typeface fontTypeface) {
            theme.fontTypeface = fontTypeface;
            return this;
        }

        public Builder createBoldTypeface(int createBoldTypeface) {
            theme.createBoldTypeface = createBoldTypeface;
            return this;
        }

        public Builder primaryTextColor(int primaryTextColor) {
            theme.primaryTextColor = primaryTextColor;
            return this;
        }

        public Builder primaryButtonBG(int primaryButtonBG) {
            theme.primaryButtonBG = primaryButtonBG;
            return this;
        }

        public Builder disabledButtonBG(int disabledButtonBG) {
            theme.disabledButtonBG = disabledButtonBG;
            return this;
        }

        public Builder disabledButtonTextColor(int disabledButtonTextColor) {
            theme.disabledButtonTextColor = disabledButtonTextColor;
            return this;
        }

        public Builder primaryButtonTextColor(int primaryButtonTextColor) {
            theme.primaryButtonTextColor = primaryButtonTextColor;
            return this;
        }

        public Builder primaryLoaderColor(int primaryLoaderColor) {
            theme.primaryLoaderColor = primaryLoaderColor;
            return this;
        }

        public Builder bottomSheetBG(int bottomSheetBG) {
            theme.bottomSheetBG = bottomSheetBG;
            return this;
        }

        public Builder bottomSheetPrimaryColor(int bottomSheetPrimaryColor) {
            theme.bottomSheetPrimaryColor = bottomSheetPrimaryColor;
            return this;
        }

        public Builder bottomSheetPrimaryButtonBG(int bottomSheetPrimaryButtonBG) {
            theme.bottomSheetPrimaryButtonBG = bottomSheetPrimaryButtonBG;
            return this;
        }

        public Builder bottomSheetInputBG(int bottomSheetInputBG) {
            theme.bottomSheetInputBG = bottomSheetInputBG;
            return this;
        }

        public Builder bottomSheetInputTextColor(int bottomSheetInputTextColor) {
            theme.bottomSheetInputTextColor = bottomSheetInputTextColor;
            return this;
        }

        public Builder bottomSheetInputHintColor(int bottomSheetInputHintColor) {
            theme.bottomSheetInputHintColor = bottomSheetInputHintColor;
            return this;
        }

        public Builder bottomSheetInputCursorDrawable(int bottomSheetInputCursorDrawable) {
            theme.bottomSheetInputCursorDrawable = bottomSheetInputCursorDrawable;
            return this;
        }

        public Builder bottomSheetSecondaryButtonBG(int bottomSheetSecondaryButtonBG) {
            theme.bottomSheetSecondaryButtonBG = bottomSheetSecondaryButtonBG;
            return this;
        }

        public Builder bottomSheetPrimaryButtonTextColor(int bottomSheetPrimaryButtonTextColor) {
            theme.bottomSheetPrimaryButtonTextColor = bottomSheetPrimaryButtonTextColor;
            return this;
        }

        public Builder bottomSheetSecondaryButtonTextColor(int bottomSheetSecondaryButtonTextColor) {
            theme.bottomSheetSecondaryButtonTextColor = bottomSheetSecondaryButtonTextColor;
            return this;
        }

        public Builder greenTextColor(int greenTextColor) {
            theme.greenTextColor = greenTextColor;
            return this;
        }

        public SDKTheme build() {
            return theme;
        }
    }
}
