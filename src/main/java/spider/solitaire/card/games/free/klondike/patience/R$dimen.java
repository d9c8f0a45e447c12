/*
 * Holds eleven consecutive Android dimension resource ids, 2131165447 through 2131165457, all
 * sharing the mbridge_video_common_alertview_ prefix.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$dimen {
    /**
     * Each value is an id. The size in pixels comes from resolving it with Resources.getDimension
     * or getDimensionPixelSize, not from the int itself.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 2131165447;
    public static final int mbridge_video_common_alertview_button_height = 2131165448;
    public static final int mbridge_video_common_alertview_button_margintop = 2131165449;
    public static final int mbridge_video_common_alertview_button_radius = 2131165450;
    public static final int mbridge_video_common_alertview_button_textsize = 2131165451;
    public static final int mbridge_video_common_alertview_button_width = 2131165452;
    public static final int mbridge_video_common_alertview_content_margintop = 2131165453;
    public static final int mbridge_video_common_alertview_content_size = 2131165454;
    /**
     * The maxwidth name sorts before minwidth, so it takes the lower id.
     */
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131165455;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131165456;
    public static final int mbridge_video_common_alertview_title_size = 2131165457;
}
