/*
 * Static helpers for the SDK's in-game UI. They animate popups in and out, either by scaling or by
 * sliding a bottom sheet, and build themed emoji/text-chat and opponent-info popups inside a host
 * ViewGroup or a PopupWindow. They also measure the screen and views and load player avatars. The
 * many avatar overloads pull an avatar id and image path from an entity and reach one private
 * resolver. That resolver first asks the client callback for a bundled avatar resource, then falls
 * back to decoding an asset whose path contains "player_icons/icon", optionally cropped to a
 * circle with a ring. Popups placed in a ViewGroup are closed through hidePopupView, which clears
 * and hides the host only when the shrink animation ends, so follow-up callbacks run after the
 * popup is gone. Theme values are read from the SDK singleton's client callback on each call.
 */
package com.selrivio.sdk.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.callback.CommonCallback;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.entity.User;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SDKUiUtils {

    /**
     * Bitmap format used when rasterising a drawable in getBitmapFromDrawable; getRoundedBitmap
     * names the same format directly rather than through this constant.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
    /**
     * Side in pixels of the bitmap made for a ColorDrawable, which reports no intrinsic size of
     * its own; a single flat colour needs only a tiny bitmap.
     */
    private static final int COLORDRAWABLE_DIMENSION = 2;

    /**
     * Starts the view one full view-height below its resting place and slides it up until it sits
     * padding_16 below that place, over 300 ms. If the view has not been laid out yet, its height
     * is 0 and it simply appears at the final offset.
     */
    public static void animateBottomSheetPopupView(View view) {
        view.setTranslationY(view.getHeight());
        view.setVisibility(View.VISIBLE);
        // setListener(null) is needed because a view's property animator keeps its last listener.
        // Without it, the end-callback left by hideBottomSheetPopupView would fire again when this
        // show animation ends.
        view.animate().translationY(SelriVioSDK.getInstance().getAppContext().getResources().getDimension(R.dimen.padding_16)).setDuration(300).setListener(null);
    }

    /**
     * Grows the view from 30% to full size over 200 ms. The view is made visible first so the
     * growth itself is seen.
     */
    public static void animatePopupShow(View view) {
        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener drops the one set by hidePopupView. Otherwise the end of this show
        // would clear and hide the host as if it were a close.
        view.animate().scaleX(1).scaleY(1).setDuration(200).setListener(null);
    }

    /**
     * The pattern has no fraction part, so the long is printed as a whole number with grouping
     * separators. The separator character comes from the default locale.
     */
    public static String formatAmount(long amount) {
        DecimalFormat formatter = new DecimalFormat("##,##,##,##,##,##,###");
        return formatter.format(amount);
    }

    /**
     * Returns null for a null or empty path, for any path not containing "player_icons/icon", for
     * an asset that cannot be opened, or when decoding yields nothing. IOExceptions are logged
     * rather than thrown, and the stream is closed in the finally block either way.
     */
    public static Bitmap getBitmap(Context mCtx, String avatarUri) {
        Bitmap bm = null;
        InputStream in = null;
        try {
            if (!isEmpty(avatarUri)) {
                if (avatarUri.contains("player_icons/icon")) {
                    in = mCtx.getAssets().open(avatarUri);
                    bm = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException e) {
            SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
                }
            }
        }
        return bm;
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a new one, so changing the result
     * changes what the drawable shows. Any other drawable is rasterised into a new ARGB_4444
     * bitmap, and any exception during that yields null.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                // For drawables without an intrinsic size, the reported width or height is not
                // positive and createBitmap throws. The catch below turns that into a null result.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds span the whole canvas so the drawable fills the bitmap, which for a
            // ColorDrawable means all 2x2 pixels take its colour.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The output is 4 px larger than the input in each direction, and the image is drawn at a 2 px
     * offset to leave room for the ring. For a 100x80 bitmap the output is 104x84 and the radius
     * is min(40, 50) = 40. borderColor is a color resource id, not an ARGB value.
     */
    private static Bitmap getRoundedBitmap(Bitmap bitmap, boolean border, int borderColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer halves of each side, so odd sizes round down. For a 101x80 input, 101/2 = 50 and
        // 80/2 = 40, giving radius 40, while the centre x is 2 + 50.5 = 52.5.
        int minPoint = Math.min(height / 2, width / 2);
        float borderWidth = 4;
        Bitmap output = Bitmap.createBitmap(width + (int) borderWidth, height + (int) borderWidth, Bitmap.Config.ARGB_4444);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        // Clears the new bitmap to fully transparent so every pixel outside the circle stays
        // see-through in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        // Draws a filled circle with the paint's default opaque colour to act as a mask. The image
        // drawn next survives only where this circle already has alpha.
        canvas.drawCircle(borderWidth / 2 + width / 2f, borderWidth / 2 + height / 2f, minPoint, paint);
        // SRC_IN keeps source pixels only where the destination is non-transparent, so the bitmap
        // is cut to the circle just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, borderWidth / 2, borderWidth / 2, paint);

        // The xfermode is removed so the ring is painted normally on top of the cropped image
        // instead of being masked too.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        if (border) {
            paint.setColor(SelriVioSDK.getInstance().getAppContext().getResources().getColor(borderColor));
            // A stroke is centred on the circle's edge, so a 2 px stroke reaches 1 px inside and 1
            // px outside the radius. That lands within the 2 px margin added around the image.
            paint.setStrokeWidth(borderWidth / 2);
        } else {
            // Width 0 is a hairline stroke, and with a transparent colour the second circle draws
            // nothing visible.
            paint.setStrokeWidth(0);
            paint.setColor(Color.TRANSPARENT);
        }
        canvas.drawCircle(borderWidth / 2 + width / 2f, borderWidth / 2 + height / 2f, minPoint, paint);
        return output;
    }

    /**
     * Height in pixels of the default display, reached through the window manager of the given
     * context. The popups below size themselves as fractions of it.
     */
    public static int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Width in pixels of the default display. The portrait popups use it to take 90% of the screen
     * width.
     */
    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Measures the view with its width capped at the display width and its height unconstrained,
     * which yields the height it wants when wrapping its content. The view's own measured size is
     * updated as a side effect.
     */
    public static int getViewHeightBeforeLayout(View viewToBeMeasure) {
        Display display = ((WindowManager) viewToBeMeasure.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        viewToBeMeasure.measure(
                View.MeasureSpec.makeMeasureSpec(outPoint.x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return viewToBeMeasure.getMeasuredHeight();
    }

    /**
     * Reverses animateBottomSheetPopupView by sliding from the padding_16 offset down by the
     * view's full height over 300 ms. The view stays VISIBLE, just moved out of place, and the
     * callback runs only when the animation ends.
     */
    public static void hideBottomSheetPopupView(View view, CommonCallback callback) {
        view.setTranslationY(SelriVioSDK.getInstance().getAppContext().getResources().getDimension(R.dimen.padding_16));
        // This listener stays attached to the view's animator after it finishes. That is why
        // animateBottomSheetPopupView clears the listener before sliding back in.
        view.animate().translationY(view.getHeight()).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.call();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public static void hideEmojiPopup(ViewGroup popupView) {
        // Acts only while the host holds the emoji popup's root, so calling this when nothing or a
        // different popup is shown does nothing. The empty callback means no follow-up action.
        if (popupView.findViewById(R.id.clEmojiPopupRoot) != null) {
            hidePopupView(popupView, popupView.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                @Override
                public void call() {

                }
            });
        }
    }

    public static void hideOpponentInfoPopup(ViewGroup popupView) {
        // Same guard as hideEmojiPopup but for the opponent-info root; the close runs with no
        // follow-up action.
        if (popupView.findViewById(R.id.clOpponentInfoPopupRoot) != null) {
            hidePopupView(popupView, popupView.findViewById(R.id.clOpponentInfoPopupRoot), new CommonCallback() {
                @Override
                public void call() {

                }
            });
        }
    }

    /**
     * Resets the popup to full size and visible first, so the shrink starts from a known state
     * even if the grow animation had not finished. When the 200 ms shrink ends, the host is
     * emptied and hidden before the callback runs.
     */
    public static void hidePopupView(ViewGroup popupView, View view, CommonCallback callback) {
        view.setScaleX(1);
        view.setScaleY(1);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(0.3f).scaleY(0.3f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes every child of the host, not only the given view. Anything else placed
                // in the host is cleared as well.
                popupView.removeAllViews();
                // INVISIBLE rather than GONE, so the host keeps its place in the layout while
                // showing nothing.
                popupView.setVisibility(View.INVISIBLE);
                if (callback != null) {
                    callback.call();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Only null and "" count as empty; a string of spaces such as " " is not empty here.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, LeaderBoardRow row) {
        // Defaults to a circular crop with no ring; the border value 0 is not used when no ring is
        // drawn.
        loadPlayerImage(target, mCtx, row.getAvatarId(), row.getImg(), true, false, 0);
    }

    public static void loadPlayerImageByResourceId(ImageView target, Context mCtx, int avatarRes) {
        // Shows the resource exactly as drawn, without the circular crop or ring that asset images
        // get.
        target.setImageDrawable(mCtx.getResources().getDrawable(avatarRes));
    }

    public static void loadPlayerImageByUri(ImageView target, Context mCtx, String avatar, int border) {
        // Skips the avatar-id lookup entirely, so only an asset path containing
        // "player_icons/icon" produces an image, cropped to a circle with a ring in the given
        // colour resource.
        loadPlayerImage(target, mCtx, avatar, true, true, border);
    }

    public static void loadUserImage(final ImageView target, Context mCtx, User user) {
        // Same defaults as the LeaderBoardRow variant, but reads the User's avatar id and image
        // path.
        loadPlayerImage(target, mCtx, user.getAvatarId(), user.getPlayerImg(), true, false, 0);
    }

    /**
     * Builds the chat popup inside the host and returns the inflated view. Picking a text chat or
     * emoji first closes the popup, then passes the choice to onEmojiSent once the host has been
     * cleared. The close button only closes it. Any earlier popup in the host is removed up front
     * so only one shows at a time.
     */
    public static View showEmojiPopup(ViewGroup popupView, Activity mActivity, GamePlayCallback mCallback) {
        if (popupView != null) {
            popupView.removeAllViews();
        }
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        SDKTheme sdkTheme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        // Inflating against the host without attaching gives the root layout params that suit the
        // host; addView at the end then uses them.
        final View customView = inflater.inflate(R.layout.emoji_chat_popup, popupView, false);
        ConstraintLayout clEmojiPopup = customView.findViewById(R.id.clEmojiPopup);
        clEmojiPopup.setBackground(mActivity.getResources().getDrawable(sdkTheme.getPopupBG()));
        ImageView ivEmojiPopupClose = customView.findViewById(R.id.ivEmojiPopupClose);
        ivEmojiPopupClose.setImageDrawable(mActivity.getResources().getDrawable(sdkTheme.getBtnClose()));
        customView.findViewById(R.id.bgEmojiView).setBackground(mActivity.getResources().getDrawable(sdkTheme.getPopupFG()));
        ViewGroup.LayoutParams lp = clEmojiPopup.getLayoutParams();
        // Multiplying before dividing keeps integer precision. On a 1920x1080 screen the panel
        // gets 1920*7/10 = 1344 px height and 1080*9/10 = 972 px width.
        lp.height = getScreenHeight(mActivity) * 7 / 10;
        lp.width = getScreenWidth(mActivity) * 9 / 10;
        clEmojiPopup.setLayoutParams(lp);
        RecyclerView recyclerViewTextChat = customView.findViewById(R.id.rvTextChat);
        // Text chats are laid out three per row; the emoji grid below uses four per row.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
        recyclerViewTextChat.setLayoutManager(manager);
        ArrayList<EmojiChat> popupChats = EmojiChat.textChats();
        TextChatsAdapter adapter = new TextChatsAdapter(mActivity, popupChats, sdkTheme);
        adapter.setOnRecyclerViewItemClickListener(new TextChatsAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(final EmojiChat emoji) {
                // The emoji is handed over only inside the close callback, so the game receives it
                // after the shrink animation has finished and the host is cleared.
                hidePopupView(popupView, customView.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {
                        if (mCallback != null) {
                            mCallback.onEmojiSent(emoji);
                        }
                    }
                });
            }
        });
        recyclerViewTextChat.setAdapter(adapter);

        RecyclerView recyclerViewEmojiChat = customView.findViewById(R.id.rvEmojiChat);
        GridLayoutManager emojiManager = new GridLayoutManager(mActivity, 4);
        recyclerViewEmojiChat.setLayoutManager(emojiManager);
        ArrayList<EmojiChat> emojiChats = EmojiChat.emojiChats();
        EmojiChatsAdapter emojiChatsAdapter = new EmojiChatsAdapter(mActivity, emojiChats);
        emojiChatsAdapter.setOnRecyclerViewItemClickListener(new EmojiChatsAdapter.RecyclerViewClickListener() {
            @Override
            public void onItemClick(final EmojiChat emoji) {
                hidePopupView(popupView, customView.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {
                        if (mCallback != null) {
                            mCallback.onEmojiSent(emoji);
                        }
                    }
                });
            }
        });
        recyclerViewEmojiChat.setAdapter(emojiChatsAdapter);

        customView.findViewById(R.id.ivEmojiPopupClose)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopupView(popupView, customView.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                            @Override
                            public void call() {

                            }
                        });
                    }
                });
        // The popup is added only after all views and listeners are set, then the host is shown
        // and the root grows in.
        popupView.addView(customView);
        popupView.setVisibility(View.VISIBLE);
        // The grow animation targets clEmojiPopupRoot, the outer root, while the theme background
        // and size were applied to the inner clEmojiPopup.
        animatePopupShow(customView.findViewById(R.id.clEmojiPopupRoot));
        return customView;
    }

    /**
     * Reuses a window passed back from an earlier call: it is dismissed if showing and shown
     * again, keeping the content and listeners built the first time. When null is passed, a new
     * themed window is built, shown and returned, so callers should keep the result and pass it
     * next time. Choices dismiss the window at once and then call onEmojiSent, with no animation.
     */
    public static PopupWindow showLandscapeEmojiWindow(final PopupWindow popupWindow, final Activity mActivity, final View anchorView, GamePlayCallback mCallback) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // showAsDropDown places the window below the anchor. Subtracting the anchor's height
            // moves it to the anchor's top, and subtracting 90% of the screen height lifts it
            // further. With a 1080 px screen and a 100 px anchor the offset is -100 - 972 = -1072,
            // matching the 972 px panel height set in the other branch.
            popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - (getScreenHeight(mActivity) * 9 / 10));
        } else {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            SDKTheme sdkTheme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
            // There is no parent to inflate against. The window's width and height come from the
            // PopupWindow constructor instead.
            final View customView = inflater.inflate(R.layout.emoji_chat_popup, null);
            ConstraintLayout clEmojiPopup = customView.findViewById(R.id.clEmojiPopup);
            clEmojiPopup.setBackground(mActivity.getResources().getDrawable(sdkTheme.getPopupBG()));

            ImageView ivEmojiPopupClose = customView.findViewById(R.id.ivEmojiPopupClose);
            ivEmojiPopupClose.setImageDrawable(mActivity.getResources().getDrawable(sdkTheme.getBtnClose()));

            customView.findViewById(R.id.bgEmojiView).setBackground(mActivity.getResources().getDrawable(sdkTheme.getPopupFG()));
            ViewGroup.LayoutParams lp = clEmojiPopup.getLayoutParams();
            // Only the height is forced to 90% of the screen. The width follows the window's
            // MATCH_PARENT.
            lp.height = getScreenHeight(mActivity) * 9 / 10;
            clEmojiPopup.setLayoutParams(lp);
            // The window is created before the listeners are attached so each of them can capture
            // it and dismiss it.
            final PopupWindow emojiWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            RecyclerView recyclerViewTextChat = customView.findViewById(R.id.rvTextChat);
            GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
            recyclerViewTextChat.setLayoutManager(manager);
            ArrayList<EmojiChat> popupChats = EmojiChat.textChats();
            TextChatsAdapter adapter = new TextChatsAdapter(mActivity, popupChats, sdkTheme);
            adapter.setOnRecyclerViewItemClickListener(new TextChatsAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(EmojiChat emoji) {
                    // Dismissal happens before the callback, so the window is already closed when
                    // onEmojiSent runs.
                    emojiWindow.dismiss();
                    if (mCallback != null) {
                        mCallback.onEmojiSent(emoji);
                    }
                }
            });
            recyclerViewTextChat.setAdapter(adapter);

            RecyclerView recyclerViewEmojiChat = customView.findViewById(R.id.rvEmojiChat);
            GridLayoutManager emojiManager = new GridLayoutManager(mActivity, 4);
            recyclerViewEmojiChat.setLayoutManager(emojiManager);
            ArrayList<EmojiChat> emojiChats = EmojiChat.emojiChats();
            EmojiChatsAdapter emojiChatsAdapter = new EmojiChatsAdapter(mActivity, emojiChats);
            emojiChatsAdapter.setOnRecyclerViewItemClickListener(new EmojiChatsAdapter.RecyclerViewClickListener() {
                @Override
                public void onItemClick(EmojiChat emoji) {
                    emojiWindow.dismiss();
                    if (mCallback != null) {
                        mCallback.onEmojiSent(emoji);
                    }
                }
            });
            recyclerViewEmojiChat.setAdapter(emojiChatsAdapter);

            customView.findViewById(R.id.ivEmojiPopupClose)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emojiWindow.dismiss();
                        }
                    });
            emojiWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - (getScreenHeight(mActivity) * 9 / 10));
            return emojiWindow;
        }
        return popupWindow;
    }

    /**
     * Builds the opponent-info popup in the host and returns the inflated view. It applies theme
     * drawables, text colours and typefaces, fills in the name, score, Elo and win/loss/draw
     * figures with the avatar, then sizes the panel and grows it in. Closing goes through
     * hidePopupView with no follow-up.
     */
    public static View showOpponentInfoPopup(ViewGroup popupView, Activity mActivity, PlayerInfo info) {
        if (popupView != null) {
            popupView.removeAllViews();
        }
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        SDKTheme sdkTheme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        final View customView = inflater.inflate(R.layout.opponent_info_popup, popupView, false);
        ConstraintLayout clOpponentInfoPopupRoot = customView.findViewById(R.id.clOpponentInfoPopup);
        clOpponentInfoPopupRoot.setBackground(mActivity.getResources().getDrawable(sdkTheme.getPopupBG()));
        ImageView ivOpponentInfoPopupClose = customView.findViewById(R.id.ivOpponentInfoPopupClose);
        ivOpponentInfoPopupClose.setImageDrawable(mActivity.getResources().getDrawable(sdkTheme.getBtnClose()));
        customView.findViewById(R.id.bgOpponentInfoView).setBackground(mActivity.getResources().getDrawable(sdkTheme.getPopupFG()));
        ((TextView) customView.findViewById(R.id.opponent_info_user_name)).setTextColor(mActivity.getResources().getColor(sdkTheme.getToolbarTitleSecondaryColor()));
        ((TextView) customView.findViewById(R.id.tv_game_draw_opponent_info)).setTextColor(mActivity.getResources().getColor(sdkTheme.getToolbarTitleSecondaryColor()));
        ((TextView) customView.findViewById(R.id.tv_game_lost_opponent_info)).setTextColor(mActivity.getResources().getColor(sdkTheme.getToolbarTitleSecondaryColor()));
        ((TextView) customView.findViewById(R.id.tv_game_won_opponent_info)).setTextColor(mActivity.getResources().getColor(sdkTheme.getToolbarTitleSecondaryColor()));
        ((TextView) customView.findViewById(R.id.opponent_info__elo_score)).setTextColor(mActivity.getResources().getColor(sdkTheme.getToolbarTitleSecondaryColor()));
        ((TextView) customView.findViewById(R.id.opponent_info_score)).setTextColor(mActivity.getResources().getColor(sdkTheme.getToolbarTitleSecondaryColor()));
        ((TextView) customView.findViewById(R.id.opponent_info_user_name)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.tv_game_draw_opponent_info)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.tv_game_lost_opponent_info)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.tv_game_won_opponent_info)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.opponent_info_score)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.tv_game_draw_score_opponent_info)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.tv_game_lost_score_opponent_info)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.tv_game_won_score_opponent_info)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.opponent_info__elo_score)).setTypeface(sdkTheme.getFontTypeface());
        ((TextView) customView.findViewById(R.id.opponent_info_user_name)).setText(info.getPlayerName() + "");
        ((TextView) customView.findViewById(R.id.opponent_info_score)).setText(mActivity.getResources().getString(R.string.sdk_score) + formatAmount(info.getScore()));

        // With Elo enabled, the client chooses between the global and the regular rating. A rating
        // of zero or below is shown as "NA", so an Elo of 0 reads as the Elo label followed by NA.
        if (SelriVioSDK.getInstance().getClient().isEloEnabled()) {
            long eloScore;
            if (SelriVioSDK.getInstance().getClient().showGlobalElo()) {
                eloScore = info.getgElo();
            } else {
                eloScore = info.getElo();
            }
            ((TextView) customView.findViewById(R.id.opponent_info__elo_score)).setText(mActivity.getResources().getString(R.string.sdk_elo_Score) + "" + (eloScore > 0 ? eloScore : "NA") + "");
        } else {
            // GONE removes the Elo line from the layout so it takes no space when Elo is off.
            customView.findViewById(R.id.opponent_info__elo_score).setVisibility(View.GONE);
        }
        // The theme's icon background colour is passed as the ring colour resource. If the avatar
        // id resolves to a bundled resource, no crop or ring is applied at all.
        loadPlayerImage((ImageView) customView.findViewById(R.id.icon_user), mActivity, info, sdkTheme.getIconBGColor());

        // Games counted across all three outcomes; used as the divisor for the percentages below.
        int total = info.getDrawCount() + info.getLostCount() + info.getWinCount();
        // A zero score shows "0" for all three outcomes even when the counts are non-zero, and the
        // percentages are never computed in that case.
        if (((int) info.getScore()) == 0) {
            ((TextView) customView.findViewById(R.id.tv_game_won_score_opponent_info)).setText("0");
            ((TextView) customView.findViewById(R.id.tv_game_lost_score_opponent_info)).setText("0");
            ((TextView) customView.findViewById(R.id.tv_game_draw_score_opponent_info)).setText("0");
        } else {
            // With a non-zero score but no recorded games, each field shows the not-available
            // string rather than a percentage of zero games.
            if (total == 0) {
                ((TextView) customView.findViewById(R.id.tv_game_won_score_opponent_info)).setText(mActivity.getResources().getString(R.string.not_available));
                ((TextView) customView.findViewById(R.id.tv_game_lost_score_opponent_info)).setText(mActivity.getResources().getString(R.string.not_available));
                ((TextView) customView.findViewById(R.id.tv_game_draw_score_opponent_info)).setText(mActivity.getResources().getString(R.string.not_available));
            } else {
                // Each field shows the count and its share to one decimal. For example, 3 wins out
                // of 8 games gives 300/8.0 = 37.5, shown as "3(37.5%)". String.format uses the
                // default locale, so the decimal mark may be a comma. If formatting throws, the
                // fields fall back to bare counts.
                try {
                    ((TextView) customView.findViewById(R.id.tv_game_won_score_opponent_info)).setText(info.getWinCount() + "" + "(" + String.format("%.1f", (info.getWinCount() * 100) / ((double) total)) + "%)");
                    ((TextView) customView.findViewById(R.id.tv_game_lost_score_opponent_info)).setText(info.getLostCount() + "" + "(" + String.format("%.1f", (info.getLostCount() * 100) / ((double) total)) + "%)");
                    ((TextView) customView.findViewById(R.id.tv_game_draw_score_opponent_info)).setText(info.getDrawCount() + "" + "(" + String.format("%.1f", (info.getDrawCount() * 100) / ((double) total)) + "%)");
                } catch (Exception e) {
                    SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
                    ((TextView) customView.findViewById(R.id.tv_game_won_score_opponent_info)).setText(info.getWinCount() + "");
                    ((TextView) customView.findViewById(R.id.tv_game_lost_score_opponent_info)).setText(info.getLostCount() + "");
                    ((TextView) customView.findViewById(R.id.tv_game_draw_score_opponent_info)).setText(info.getDrawCount() + "");
                }
            }
        }
        ViewGroup.LayoutParams lp = clOpponentInfoPopupRoot.getLayoutParams();
        // The panel takes 49% of the screen height, truncated. A 1920 px screen gives
        // 4.9*1920/10.0 = 940.8, stored as 940.
        lp.height = (int) (4.9 * getScreenHeight(mActivity) / 10.0);
        lp.width = getScreenWidth(mActivity) * 9 / 10;
        clOpponentInfoPopupRoot.setLayoutParams(lp);
        customView.findViewById(R.id.ivOpponentInfoPopupClose)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopupView(popupView, customView.findViewById(R.id.clOpponentInfoPopupRoot), new CommonCallback() {
                            @Override
                            public void call() {

                            }
                        });
                    }
                });
        // The popup is added only after everything is filled in, then the host is shown and the
        // root grows from 30% to full size.
        popupView.addView(customView);
        popupView.setVisibility(View.VISIBLE);
        animatePopupShow(customView.findViewById(R.id.clOpponentInfoPopupRoot));
        return customView;
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, LeaderBoardRow row, int border) {
        // Circular crop with a ring in the given colour resource, for a leaderboard row.
        loadPlayerImage(target, mCtx, row.getAvatarId(), row.getImg(), true, true, border);
    }

    public static void loadUserImage(final ImageView target, Context mCtx, User user, int border) {
        // Circular crop with a ring in the given colour resource, for a User.
        loadPlayerImage(target, mCtx, user.getAvatarId(), user.getPlayerImg(), true, true, border);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, LeaderBoardRow row, boolean bCircularImage, boolean bBorder, int border) {
        // Lets the caller choose both the crop and the ring for a leaderboard row; the ring is
        // only drawn when the image is cropped.
        loadPlayerImage(target, mCtx, row.getAvatarId(), row.getImg(), bCircularImage, bBorder, border);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, PlayerInfo playerInfo) {
        // PlayerInfo supplies its path through getImgUri. It is cropped to a circle with no ring.
        loadPlayerImage(target, mCtx, playerInfo.getAvatarId(), playerInfo.getImgUri(), true, false, 0);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, PlayerInfo playerInfo, int border) {
        // Circular crop with a ring for a PlayerInfo; the opponent-info popup uses this with the
        // theme's icon colour.
        loadPlayerImage(target, mCtx, playerInfo.getAvatarId(), playerInfo.getImgUri(), true, true, border);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, PlayerInfo playerInfo, boolean bCircularImage, boolean bBorder, int border) {
        // Full control of crop and ring for a PlayerInfo.
        loadPlayerImage(target, mCtx, playerInfo.getAvatarId(), playerInfo.getImgUri(), bCircularImage, bBorder, border);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, OnlineMatchResult result, int border) {
        // Uses the opponent's avatar id and image from a match result, shown with a circular crop
        // and a ring.
        loadPlayerImage(target, mCtx, result.getOpponentAvatarId(), result.getOpponentImg(), true, true, border);
    }

    public static void loadPlayerImage(final ImageView target, Context mCtx, RecentPlayerInfo result, int border) {
        // Recent-player variant, shown with a circular crop and a ring.
        loadPlayerImage(target, mCtx, result.getAvatarId(), result.getImgUri(), true, true, border);
    }

    /**
     * A non-empty avatar id that the client maps to AvatarData wins, and its resource is shown as
     * is, ignoring the crop and ring flags. Otherwise the asset path is tried. If neither yields
     * an image, the target is left untouched and keeps whatever it showed before.
     */
    private static void loadPlayerImage(final ImageView target, Context mCtx, String avatar, String avatarUri, boolean bCircularImage, boolean bBorder, int border) {
        if (isNotEmpty(avatar)) {
            final AvatarData data = SelriVioSDK.getInstance().getClientCallback().getAvatarById(avatar);
            if (data != null) {
                loadPlayerImageByResourceId(target, mCtx, data.getImg());
                return;
            }
        }
        if (isNotEmpty(avatarUri)) {
            loadPlayerImage(target, mCtx, avatarUri, bCircularImage, bBorder, border);
        }
    }

    /**
     * Loads the asset only when the path contains "player_icons/icon"; any other path leaves the
     * target as it was. An asset that cannot be opened is logged and also leaves the target
     * unchanged, and the stream is closed in the finally block in every case.
     */
    private static void loadPlayerImage(final ImageView target, Context mCtx, String avatarUri, boolean bCircularImage, boolean bBorder, int border) {
        Bitmap bm;
        InputStream in = null;
        try {
            if (!isEmpty(avatarUri)) {
                if (avatarUri.contains("player_icons/icon")) {
                    in = mCtx.getAssets().open(avatarUri);
                    bm = BitmapFactory.decodeStream(in);
                    if (bCircularImage) {
                        // The rounded result is 4 px wider and taller than the decoded asset,
                        // because of the margin added for the ring.
                        bm = getRoundedBitmap(bm, bBorder, border);
                    }
                    target.setImageBitmap(bm);
                }
            }
        } catch (IOException e) {
            SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
                }
            }
        }
    }
}
