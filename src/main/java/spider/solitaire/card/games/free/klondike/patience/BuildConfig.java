package spider.solitaire.card.games.free.klondike.patience;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "spider.solitaire.card.games.free.klondike.patience";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "spider";
  public static final int VERSION_CODE = 25010366;
  public static final String VERSION_NAME = "4.2.2-25010366";
}
