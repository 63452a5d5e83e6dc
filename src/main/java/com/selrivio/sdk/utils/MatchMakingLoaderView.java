/*
 * Runs a matchmaking animation in which eight player icons scroll upward in a loop, moved on each
 * tick of a CountDownTimer that lasts up to an hour. onMatchFound only stores an image path. The
 * next tick picks the icon inside a target band, shows that image on it, cancels the timer and
 * hands over to finishAnim, which glides all icons so the chosen one ends at its rest position.
 * The timer is also cancelled when the view is detached.
 */
package com.selrivio.sdk.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrivio.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MatchMakingLoaderView extends FrameLayout {

    /**
     * Null while searching; once set, the next tick ends the scrolling.
     */
    private String playerImageUrl;
    private CountDownTimer timer;
    private boolean isMatchFound;

    public MatchMakingLoaderView(Context context) {
        // the two-argument constructor already runs init
        this(context, null);
    }

    public MatchMakingLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchMakingLoaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context);
        init(context);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the ticks so they no longer move icons once the view is detached.
        super.onDetachedFromWindow();
        if(timer != null)
            timer.cancel();
    }

    public void onMatchFound(String playerImage) {
        playerImageUrl = playerImage;
    }

    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.matchmaking_loader_view, this, true);
        // Height of one slot; every icon position below is a multiple of it.
        float defaultOffset = getResources().getDimension(R.dimen.icon_90);
        final List<ImageView> loaders = new ArrayList<>();
        loaders.add(findViewById(R.id.iv_matchmaking_loader_1));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_2));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_3));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_4));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_5));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_6));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_7));
        loaders.add(findViewById(R.id.iv_matchmaking_loader_8));
        // Icons start at −1, 0, 1 … 6 slots, one slot apart.
        float offset = -defaultOffset;
        for(int i = 0; i < loaders.size(); i++){
            ImageView iv = loaders.get(i);
            iv.setImageBitmap(SDKUiUtils.getBitmap(context, GameServiceUtils.getPlayerImage(i)));
            iv.setTranslationY(offset);
            offset += defaultOffset;
        }
        // With a 1 ms interval, ticks arrive as often as the main thread's message loop delivers
        // them, so the scroll speed follows the tick rate rather than wall time.
        timer = new CountDownTimer(3600000L, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(playerImageUrl == null) {
                    for (int i = 0; i < loaders.size(); i++) {
                        ImageView imageView = loaders.get(i);
                        // Each tick moves an icon up 1/200 of a slot. An icon that reaches −1 slot
                        // moves down eight slots, one slot below the last icon, which closes the
                        // eight-slot cycle.
                        imageView.setTranslationY(imageView.getTranslationY() - (defaultOffset / 200f));
                        if (imageView.getTranslationY() <= -defaultOffset) {
                            imageView.setTranslationY(imageView.getTranslationY() + defaultOffset * 8);
                        }
                    }
                } else if(!isMatchFound){
                    isMatchFound = true;
                    int finalPos = 0;
                    for (int i = 0; i < loaders.size(); i++) {
                        ImageView imageView = loaders.get(i);
                        // The first icon whose offset lies above 1 slot and up to 2.25 slots
                        // becomes the winner; if none does, icon 0 is used.
                        if(imageView.getTranslationY() > defaultOffset && imageView.getTranslationY() <= defaultOffset * 2.25){
                            finalPos = i;
                            break;
                        }
                    }
                    // If the matched image is an icon asset already shown in another slot, that
                    // slot gets the asset for index 8 ("icon9.png") instead, so the image does not
                    // appear twice.
                    for(int i = 0; i < loaders.size(); i++){
                        if(GameServiceUtils.getPlayerImage(i).equals(playerImageUrl)){
                            if(finalPos != i){
                                loaders.get(i).setImageBitmap(SDKUiUtils.getBitmap(context, GameServiceUtils.getPlayerImage(loaders.size())));
                            }
                            break;
                        }
                    }
                    loaders.get(finalPos).setImageBitmap(SDKUiUtils.getBitmap(context, playerImageUrl));
                    isMatchFound = true;
                    finishAnim(loaders, loaders.get(finalPos).getTranslationY());
                    return;
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }

    /**
     * Over one second with deceleration, every icon moves up by finalPosition from where it stood,
     * so the winner ends at offset 0. For example, a winner at 1.5 slots and another icon at 3
     * slots end at 0 and 1.5 slots.
     */
    private void finishAnim(final List<ImageView> loaders, final float finalPosition) {
        if (timer != null) {
            timer.cancel();
        }
        final List<Float> initialValues = new ArrayList<>();
        for (final ImageView loader : loaders){
            initialValues.add(loader.getTranslationY());
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = valueAnimator.getAnimatedFraction();
                for(int i = 0; i < loaders.size(); i++){
                    loaders.get(i).setTranslationY(initialValues.get(i) - finalPosition * value);
                }
            }
        });
        valueAnimator.start();
    }
}
