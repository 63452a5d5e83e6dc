package com.selrivio.inappmarket;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int bg_alpha = 0x7f050021;
        public static final int bg_dark_alpha = 0x7f050023;
        public static final int black = 0x7f050025;
        public static final int black_454545 = 0x7f050026;
        public static final int brown = 0x7f05002e;
        public static final int loader_red = 0x7f05009d;
        public static final int purple_200 = 0x7f05028a;
        public static final int purple_500 = 0x7f05028b;
        public static final int purple_700 = 0x7f05028c;
        public static final int store_primary_color = 0x7f050299;
        public static final int teal_200 = 0x7f0502a0;
        public static final int teal_700 = 0x7f0502a1;
        public static final int white = 0x7f0502aa;
        public static final int yellow = 0x7f0502ab;

        private color() {
        }
    }

    public static final class dimen {
        public static final int banner_ad_height = 0x7f060053;
        public static final int border_01 = 0x7f060054;
        public static final int border_02 = 0x7f060055;
        public static final int border_03 = 0x7f060056;
        public static final int border_05 = 0x7f060057;
        public static final int border_1 = 0x7f060058;
        public static final int border_105 = 0x7f060059;
        public static final int border_2 = 0x7f06005a;
        public static final int border_3 = 0x7f06005b;
        public static final int btn_height_100 = 0x7f06005e;
        public static final int btn_height_30 = 0x7f06005f;
        public static final int btn_height_36 = 0x7f060060;
        public static final int btn_height_38 = 0x7f060061;
        public static final int btn_height_40 = 0x7f060062;
        public static final int btn_height_50 = 0x7f060063;
        public static final int btn_height_55 = 0x7f060064;
        public static final int btn_height_60 = 0x7f060065;
        public static final int btn_width_100 = 0x7f060067;
        public static final int btn_width_120 = 0x7f060068;
        public static final int btn_width_125 = 0x7f060069;
        public static final int btn_width_140 = 0x7f06006a;
        public static final int btn_width_150 = 0x7f06006b;
        public static final int btn_width_160 = 0x7f06006c;
        public static final int btn_width_180 = 0x7f06006d;
        public static final int btn_width_200 = 0x7f06006e;
        public static final int btn_width_220 = 0x7f06006f;
        public static final int btn_width_50 = 0x7f060072;
        public static final int btn_width_60 = 0x7f060073;
        public static final int btn_width_80 = 0x7f060074;
        public static final int elevation_4 = 0x7f0600c4;
        public static final int icon_100 = 0x7f0600cf;
        public static final int icon_110 = 0x7f0600d0;
        public static final int icon_12 = 0x7f0600d1;
        public static final int icon_120 = 0x7f0600d2;
        public static final int icon_140 = 0x7f0600d3;
        public static final int icon_16 = 0x7f0600d4;
        public static final int icon_160 = 0x7f0600d5;
        public static final int icon_18 = 0x7f0600d6;
        public static final int icon_180 = 0x7f0600d7;
        public static final int icon_20 = 0x7f0600d8;
        public static final int icon_200 = 0x7f0600d9;
        public static final int icon_21 = 0x7f0600da;
        public static final int icon_22 = 0x7f0600db;
        public static final int icon_220 = 0x7f0600dc;
        public static final int icon_23 = 0x7f0600dd;
        public static final int icon_24 = 0x7f0600de;
        public static final int icon_25 = 0x7f0600df;
        public static final int icon_26 = 0x7f0600e0;
        public static final int icon_27 = 0x7f0600e1;
        public static final int icon_28 = 0x7f0600e2;
        public static final int icon_280 = 0x7f0600e3;
        public static final int icon_300 = 0x7f0600e4;
        public static final int icon_32 = 0x7f0600e5;
        public static final int icon_35 = 0x7f0600e6;
        public static final int icon_36 = 0x7f0600e7;
        public static final int icon_40 = 0x7f0600e8;
        public static final int icon_44 = 0x7f0600e9;
        public static final int icon_45 = 0x7f0600ea;
        public static final int icon_48 = 0x7f0600eb;
        public static final int icon_52 = 0x7f0600ec;
        public static final int icon_56 = 0x7f0600ed;
        public static final int icon_60 = 0x7f0600ee;
        public static final int icon_65 = 0x7f0600ef;
        public static final int icon_70 = 0x7f0600f0;
        public static final int icon_75 = 0x7f0600f1;
        public static final int icon_90 = 0x7f0600f2;
        public static final int icon_95 = 0x7f0600f3;
        public static final int line_2 = 0x7f0600f7;
        public static final int line_3 = 0x7f0600f8;
        public static final int line_4 = 0x7f0600f9;
        public static final int padding_05 = 0x7f060292;
        public static final int padding_1 = 0x7f060293;
        public static final int padding_10 = 0x7f060294;
        public static final int padding_12 = 0x7f060295;
        public static final int padding_14 = 0x7f060296;
        public static final int padding_16 = 0x7f060297;
        public static final int padding_2 = 0x7f060298;
        public static final int padding_20 = 0x7f060299;
        public static final int padding_24 = 0x7f06029a;
        public static final int padding_28 = 0x7f06029b;
        public static final int padding_3 = 0x7f06029c;
        public static final int padding_32 = 0x7f06029d;
        public static final int padding_36 = 0x7f06029e;
        public static final int padding_4 = 0x7f06029f;
        public static final int padding_40 = 0x7f0602a0;
        public static final int padding_44 = 0x7f0602a1;
        public static final int padding_48 = 0x7f0602a2;
        public static final int padding_5 = 0x7f0602a3;
        public static final int padding_52 = 0x7f0602a4;
        public static final int padding_56 = 0x7f0602a5;
        public static final int padding_6 = 0x7f0602a6;
        public static final int padding_60 = 0x7f0602a7;
        public static final int padding_76 = 0x7f0602a8;
        public static final int padding_78 = 0x7f0602a9;
        public static final int padding_8 = 0x7f0602aa;
        public static final int padding_82 = 0x7f0602ab;
        public static final int padding_84 = 0x7f0602ac;
        public static final int popup_height_105 = 0x7f0602ad;
        public static final int popup_height_125 = 0x7f0602ae;
        public static final int popup_height_130 = 0x7f0602af;
        public static final int popup_height_250 = 0x7f0602b0;
        public static final int popup_height_360 = 0x7f0602b1;
        public static final int popup_height_50 = 0x7f0602b2;
        public static final int popup_height_80 = 0x7f0602b3;
        public static final int popup_width_140 = 0x7f0602b4;
        public static final int radius_10 = 0x7f0602b5;
        public static final int radius_12 = 0x7f0602b6;
        public static final int radius_2 = 0x7f0602b7;
        public static final int radius_20 = 0x7f0602b8;
        public static final int radius_3 = 0x7f0602b9;
        public static final int radius_4 = 0x7f0602ba;
        public static final int radius_6 = 0x7f0602bb;
        public static final int radius_7 = 0x7f0602bc;
        public static final int radius_8 = 0x7f0602bd;
        public static final int text_10 = 0x7f0602cf;
        public static final int text_11 = 0x7f0602d0;
        public static final int text_12 = 0x7f0602d1;
        public static final int text_13 = 0x7f0602d2;
        public static final int text_14 = 0x7f0602d3;
        public static final int text_15 = 0x7f0602d4;
        public static final int text_16 = 0x7f0602d5;
        public static final int text_17 = 0x7f0602d6;
        public static final int text_18 = 0x7f0602d7;
        public static final int text_20 = 0x7f0602d8;
        public static final int text_22 = 0x7f0602d9;
        public static final int text_24 = 0x7f0602da;
        public static final int text_28 = 0x7f0602db;
        public static final int text_8 = 0x7f0602dc;
        public static final int text_9 = 0x7f0602dd;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int black_line = 0x7f070079;
        public static final int btn_dark_red = 0x7f070083;
        public static final int btn_light_green = 0x7f070086;
        public static final int btn_light_grey = 0x7f070087;
        public static final int daily_rewards_popup_bg = 0x7f0700c2;
        public static final int iam_store_bg = 0x7f070132;
        public static final int ic_gem = 0x7f070153;
        public static final int ic_gems_1 = 0x7f070154;
        public static final int ic_gems_2 = 0x7f070155;
        public static final int ic_gems_3 = 0x7f070156;
        public static final int ic_gems_4 = 0x7f070157;
        public static final int ic_gems_5 = 0x7f070158;
        public static final int ic_gems_6 = 0x7f070159;
        public static final int ic_gems_7 = 0x7f07015a;
        public static final int ic_purchased = 0x7f07016c;
        public static final int ic_reward = 0x7f07016e;
        public static final int ic_watch = 0x7f070173;
        public static final int inventory_product_blue_bg = 0x7f070177;
        public static final int inventory_product_green_bg = 0x7f070178;
        public static final int inventory_product_header_blue_bg = 0x7f070179;
        public static final int inventory_product_header_orange_bg = 0x7f07017a;
        public static final int inventory_product_header_purple_bg = 0x7f07017b;
        public static final int inventory_product_header_teal_bg = 0x7f07017c;
        public static final int inventory_product_orange_bg = 0x7f07017d;
        public static final int inventory_product_purple_bg = 0x7f07017e;
        public static final int inventory_product_teal_bg = 0x7f07017f;
        public static final int product_card_disabled_bg = 0x7f0701ec;
        public static final int remove_ads = 0x7f0701f2;
        public static final int remove_ads_popup_bg = 0x7f0701f3;
        public static final int remove_ads_product_bg = 0x7f0701f4;
        public static final int rounded_bg_purchased = 0x7f0701fe;
        public static final int rounded_dark_bg = 0x7f070204;
        public static final int store_banner = 0x7f07020a;
        public static final int store_header = 0x7f07020b;
        public static final int tab_blue = 0x7f070210;
        public static final int tab_blue_highlighter = 0x7f070211;
        public static final int tab_disabled = 0x7f070212;
        public static final int tab_orange = 0x7f070213;
        public static final int tab_orange_highlighter = 0x7f070214;
        public static final int tab_purple = 0x7f070215;
        public static final int tab_purple_highlighter = 0x7f070216;
        public static final int tab_teal = 0x7f070217;
        public static final int tab_teal_highlighter = 0x7f070218;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bgDailyRewardsClaimCTA = 0x7f080069;
        public static final int bgRemoveAds = 0x7f08007c;
        public static final int bottomSpaceView = 0x7f08008d;
        public static final int clDailyRewardsPopup = 0x7f0800c7;
        public static final int clDailyRewardsRoot = 0x7f0800c8;
        public static final int clGemProductRow = 0x7f0800db;
        public static final int clInventory = 0x7f0800e0;
        public static final int clInventoryProductPopup = 0x7f0800e1;
        public static final int clInventoryProductRoot = 0x7f0800e2;
        public static final int clLoaderView = 0x7f0800e9;
        public static final int clProductRow = 0x7f0800f2;
        public static final int clRemoveAds = 0x7f0800fa;
        public static final int clRemoveAdsPopup = 0x7f0800fb;
        public static final int clRemoveAdsRoot = 0x7f0800fc;
        public static final int clStoreHeaderGemsView = 0x7f080105;
        public static final int clStoreRootView = 0x7f080106;
        public static final int clWatchAdView = 0x7f08010d;
        public static final int dailyRewardsPopupLoaderView = 0x7f08013f;
        public static final int gemsCollectView = 0x7f08019e;
        public static final int horizontalGuideline = 0x7f0801b6;
        public static final int inventoryBottomSpaceView = 0x7f0801c7;
        public static final int inventoryPopupLoaderView = 0x7f0801c8;
        public static final int inventoryPurchaseAnimView = 0x7f0801c9;
        public static final int inventorySpace = 0x7f0801ca;
        public static final int ivDailyRewardClose = 0x7f0801db;
        public static final int ivDailyRewards = 0x7f0801dc;
        public static final int ivDailyRewardsClaimCTA = 0x7f0801dd;
        public static final int ivGems = 0x7f0801e6;
        public static final int ivInventoryProduct = 0x7f0801e8;
        public static final int ivInventoryProductClose = 0x7f0801e9;
        public static final int ivInventoryProductPrice = 0x7f0801ea;
        public static final int ivInventoryProductPurchased = 0x7f0801eb;
        public static final int ivLoaderView = 0x7f0801ee;
        public static final int ivProduct = 0x7f0801f9;
        public static final int ivProductPrice = 0x7f0801fa;
        public static final int ivProductPurchased = 0x7f0801fb;
        public static final int ivRemoveAds = 0x7f080200;
        public static final int ivRemoveAdsClose = 0x7f080201;
        public static final int ivStoreClose = 0x7f080208;
        public static final int ivStoreHeaderGemsView = 0x7f080209;
        public static final int ivWatchAD = 0x7f08020f;
        public static final int llExtraGems = 0x7f08023e;
        public static final int llGems = 0x7f08023f;
        public static final int llInventoryProductPrice = 0x7f080241;
        public static final int llInventoryProductPurchased = 0x7f080242;
        public static final int llProductPrice = 0x7f080243;
        public static final int llProductPurchased = 0x7f080244;
        public static final int llStoreInventory = 0x7f080245;
        public static final int pbLoaderView = 0x7f0802b9;
        public static final int removeAdsPopupLoaderView = 0x7f0802da;
        public static final int rvInventoryItems = 0x7f0802ec;
        public static final int space = 0x7f080323;
        public static final int storeBannerView = 0x7f08033f;
        public static final int storeHeaderViewBG = 0x7f080340;
        public static final int storeLoaderView = 0x7f080341;
        public static final int storePopupView = 0x7f080342;
        public static final int svStoreView = 0x7f080347;
        public static final int tabHighlighter = 0x7f08034f;
        public static final int tlProductTabs = 0x7f080379;
        public static final int tvDailyRewards = 0x7f080397;
        public static final int tvDailyRewardsClaimCTA = 0x7f080398;
        public static final int tvGemsQuantity = 0x7f0803aa;
        public static final int tvInventoryHeading = 0x7f0803ad;
        public static final int tvInventoryProduct = 0x7f0803ae;
        public static final int tvInventoryProductPrice = 0x7f0803af;
        public static final int tvInventoryProductPurchased = 0x7f0803b0;
        public static final int tvProductPrice = 0x7f0803d5;
        public static final int tvProductPurchased = 0x7f0803d6;
        public static final int tvProductTab = 0x7f0803d7;
        public static final int tvProductTitle = 0x7f0803d8;
        public static final int tvQuantity = 0x7f0803db;
        public static final int tvRemoveAdsCTA = 0x7f0803e5;
        public static final int tvRemoveAdsPrice = 0x7f0803e6;
        public static final int tvRemoveAdsTitle = 0x7f0803e7;
        public static final int tvStoreHeaderGemsCount = 0x7f0803fc;
        public static final int tvStoreHeading = 0x7f0803fd;
        public static final int tvTotalQuantity = 0x7f080406;
        public static final int verticalGuideline = 0x7f08044b;

        private id() {
        }
    }

    public static final class layout {
        public static final int iam_daily_reward_popup_view = 0x7f0b004e;
        public static final int iam_inventory_product_popup_view = 0x7f0b004f;
        public static final int iam_loader_view = 0x7f0b0050;
        public static final int iam_product_tab_view = 0x7f0b0051;
        public static final int iam_remove_ads_popup_view = 0x7f0b0052;
        public static final int iam_store_gem_product_row = 0x7f0b0053;
        public static final int iam_store_inventory_view = 0x7f0b0054;
        public static final int iam_store_product_row = 0x7f0b0055;
        public static final int iam_store_remove_ads_view = 0x7f0b0056;
        public static final int iam_store_view = 0x7f0b0057;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0026;
        public static final int avatars = 0x7f0f002a;
        public static final int board = 0x7f0f0038;
        public static final int daily_rewards = 0x7f0f008f;
        public static final int domino = 0x7f0f0096;
        public static final int error_while_getting_product_list = 0x7f0f00a7;
        public static final int free = 0x7f0f00bc;
        public static final int gems = 0x7f0f00c1;
        public static final int get_2x = 0x7f0f00c2;
        public static final int hints = 0x7f0f00cb;
        public static final int insufficient_gems = 0x7f0f00d0;
        public static final int market_heading = 0x7f0f00f0;
        public static final int piece = 0x7f0f0157;
        public static final int purchased = 0x7f0f0174;
        public static final int undo = 0x7f0f0201;
        public static final int watch_ad = 0x7f0f0204;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_InAppMarket = 0x7f10021e;

        private style() {
        }
    }

}
