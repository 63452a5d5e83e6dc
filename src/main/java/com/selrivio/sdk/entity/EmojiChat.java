/*
 * Defines the fixed set of quick chat messages, twelve text phrases and eighteen emoji, each
 * carrying a numeric id, a description, a type code, a drawable and the text to send. Every
 * constant overrides type(), drawable() and chat() in its own body, while id and description come
 * through the shared constructor. Type 2 marks the text phrases and type 1 the emoji, and
 * emojiChats() and textChats() split values() on that code while keeping declaration order. Text
 * phrases resolve chat() through the SDK's application context when it is called, so the SDK
 * singleton must hold a context before chat() is called on one of them.
 */
package com.selrivio.sdk.entity;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;

import java.util.ArrayList;

/**
 * Ids run from 1 to 30 in declaration order with no gaps or duplicates, so values() order and id
 * order agree; a new constant needs an unused id and its own bodies for all three abstract
 * methods.
 */
public enum EmojiChat {
    /**
     * Text entries return type 2 and drawable 0, so they carry no icon; description is a fixed
     * English label while chat() returns a string resource, so the two can differ.
     */
    HELLO(1, "Hello") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            // Resolved against the app context's resources on every call rather than cached, so it
            // depends on the SDK instance holding an app context at that moment.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_hello);
        }
    },
    GOOD_LUCK(2, "Good Luck") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_good_luck);
        }
    },
    THANK_YOU(3, "Thank You") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_thank_you);
        }
    },
    BYE(4, "Bye") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_bye);
        }
    },
    SO_CLOSE(5, "So close") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_so_close);
        }
    },
    OOPS(6, "Oops") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_oops);
        }
    },
    CONGRATS(7, "Congratulations") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_congrats);
        }
    },
    REMATCH(8, "Rematch?") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_rematch);
        }
    },
    FASTER_PLEASE(9, "Faster Please") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_faster_please);
        }
    },
    WELL_PLAYED(10, "Well Played") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_well_played);
        }
    },
    YOU_WON(11, "You Won") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_you_won);
        }
    },
    NICE_MOVE(12, "Nice Move") {
        @Override
        public int type() {
            return 2;
        }

        @Override
        public int drawable() {
            return 0;
        }

        @Override
        public String chat() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chat_nice_move);
        }
    },

    /**
     * Emoji entries return type 1 and a drawable resource, and chat() returns the same escaped
     * literal that was passed as description.
     */
    ANGRY_EMOJI(13, "\ud83d\ude20") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_angry;
        }

        @Override
        public String chat() {
            // Repeats the description literal instead of calling description(), so a change to one
            // has to be copied to the other to keep them equal.
            return "\ud83d\ude20";
        }
    },
    CRY_EMOJI(14, "\ud83d\ude2d") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_crying;
        }

        @Override
        public String chat() {
            return "\ud83d\ude2d";
        }
    },
    LAUGHING_EMOJI(15, "\ud83d\ude06") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_laughing;
        }

        @Override
        public String chat() {
            return "\ud83d\ude06";
        }
    },
    ZANY_FACE_EMOJI(16, "\ud83e\udd2a") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_tongue;
        }

        @Override
        public String chat() {
            return "\ud83e\udd2a";
        }
    },
    YAWN_FACE_EMOJI(17, "\ud83e\udd71") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_yawning;
        }

        @Override
        public String chat() {
            return "\ud83e\udd71";
        }
    },
    KISS_EMOJI(18, "\ud83d\ude18") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_kiss;
        }

        @Override
        public String chat() {
            return "\ud83d\ude18";
        }
    },
    SHUSHING_EMOJI(19, "\ud83e\udd2b") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_silent;
        }

        @Override
        public String chat() {
            return "\ud83e\udd2b";
        }
    },
    PARTY_EMOJI(20, "\ud83e\udd73") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_party;
        }

        @Override
        public String chat() {
            return "\ud83e\udd73";
        }
    },
    THINKING_EMOJI(21, "\ud83e\udd14") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_thinking;
        }

        @Override
        public String chat() {
            return "\ud83e\udd14";
        }
    },
    MASK_EMOJI(22, "\ud83d\ude37") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_mask;
        }

        @Override
        public String chat() {
            return "\ud83d\ude37";
        }
    },
    COOL_EMOJI(23, "\ud83d\ude0e") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_cool;
        }

        @Override
        public String chat() {
            return "\ud83d\ude0e";
        }
    },
    /**
     * This literal holds three escaped chars, not two like the other emoji, and chat() returns the
     * same three, so it still equals the description.
     */
    FACE_PALM_EMOJI(24, "\ud83e\udd26\u200d") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_facepalm;
        }

        @Override
        public String chat() {
            return "\ud83e\udd26\u200d";
        }
    },
    TIME_EMOJI(25, "\ud83d\udd50") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_late;
        }

        @Override
        public String chat() {
            return "\ud83d\udd50";
        }
    },
    /**
     * name() returns this constant's casing exactly as written, so valueOf lookups must match it
     * character for character.
     */
    injury_EMOJI(26, "\ud83e\udd15") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_injury;
        }

        @Override
        public String chat() {
            return "\ud83e\udd15";
        }
    },
    ZIPPER_EMOJI(27, "\ud83e\udd10") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_zipper;
        }

        @Override
        public String chat() {
            return "\ud83e\udd10";
        }
    },
    SAD_EMOJI(28, "\ud83d\ude14") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_sad;
        }

        @Override
        public String chat() {
            return "\ud83d\ude14";
        }
    },
    SWEAT_EMOJI(29, "\ud83d\ude30") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_sweat;
        }

        @Override
        public String chat() {
            return "\ud83d\ude30";
        }
    },
    THUMB_EMOJI(30, "\ud83d\udc4d") {
        @Override
        public int type() {
            return 1;
        }

        @Override
        public int drawable() {
            return R.drawable.ic_emoji_thumb;
        }

        @Override
        public String chat() {
            return "\ud83d\udc4d";
        }
    };

    /**
     * Set once by the constructor and never changed afterwards; each constant gets a distinct
     * value from 1 to 30.
     */
    private int id;
    /**
     * A fixed English label for text entries, and for emoji entries the same literal that chat()
     * returns.
     */
    private String description;

    /**
     * 1 for emoji and 2 for text; emojiChats() and textChats() filter on exactly these two values,
     * so a constant with any other code would appear in neither list.
     */
    public abstract int type();

    /**
     * An R.drawable id for emoji entries and 0 for every text entry, which is not a resource
     * Android can load.
     */
    public abstract int drawable();

    /**
     * The text to show or send: a string resource for text entries and a literal for emoji.
     */
    public abstract String chat();

    public String description() {
        return description;
    }

    public int id() {
        return id;
    }

    /**
     * Runs once per constant while the enum class initializes, so id and description are fixed
     * from then on.
     */
    EmojiChat(int id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Builds a fresh list on each call by walking values() in declaration order and keeping type 1
     * entries, giving the 18 emoji from ANGRY_EMOJI (id 13) through THUMB_EMOJI (id 30); changing
     * the returned list does not affect the enum.
     */
    public static ArrayList<EmojiChat> emojiChats() {
        ArrayList<EmojiChat> emojiChats = new ArrayList<>();
        for (EmojiChat emojiChat : values()) {
            if (emojiChat.type() == 1) {
                emojiChats.add(emojiChat);
            }
        }

        return emojiChats;
    }

    /**
     * Same walk as emojiChats() but keeping type 2, giving the 12 text phrases from HELLO (id 1)
     * through NICE_MOVE (id 12) in that order.
     */
    public static ArrayList<EmojiChat> textChats() {
        ArrayList<EmojiChat> textChats = new ArrayList<>();
        for (EmojiChat emojiChat : values()) {
            if (emojiChat.type() == 2) {
                textChats.add(emojiChat);
            }
        }

        return textChats;
    }
}
