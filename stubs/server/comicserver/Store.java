// Stand-in for the app's comic server, used by tests and the start command: the in-memory state
// (catalogue, accounts, sessions, purchases, comments...) that every handler reads and changes.
// Fields are plain and public so a test can change the data directly (e.g. give a user coins or
// make him VIP); no request gives coins, and only those coins buy chapters or VIP.
package comicserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    public static final class Category {
        public int id;
        public String name;
        public int hue;
    }

    public static final class Author {
        public int id;
        public String name;
        public String description;
        public final Set<Integer> followers = new HashSet<>();
    }

    public static final class Comic {
        public int id;
        public String name;
        public int authorId;
        public final List<Integer> categoryIds = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();
        public String description;
        public String shortDescription;
        public boolean finished;
        /** 1 = every chapter free (is_free), e.g. a limited-time free comic. */
        public boolean free;
        public int hue;
        public long createTime;
        public long lastUpdateTime;
        public long clicks;
        public int favouriteTotal;
        public long monthlyTickets;
        public int totalTickets;
        public int shares;
        /** Readers' score out of 10, e.g. "9.2". */
        public String grade;
        public final List<Chapter> chapters = new ArrayList<>();

        public boolean hasVipChapters() {
            return chapters.stream().anyMatch(c -> c.type == 3);
        }

        public Chapter lastChapter() {
            return chapters.isEmpty() ? null : chapters.get(chapters.size() - 1);
        }
    }

    public static final class Chapter {
        public int id;
        public int comicId;
        public int index;
        public String name;
        /** 0 normal, 1 special (both free), 2 paid (coins or reading tickets), 3 VIP only. */
        public int type;
        /** Price in coins (漫豆) for type 2. */
        public int price;
        public int imageCount;
        public long passTime;
        /** Secret part of the image and zip paths, so paid pages cannot be fetched by guessing. */
        public String token;
        public final List<SealImage> seals = new ArrayList<>();

        public int imageId(int i) {
            return id * 100 + i + 1;
        }
    }

    public static final class SealImage {
        public int id;
        public int chapterId;
        public String name;
        public int price;
        public int totalPraise;
        public int totalBuy;
        public String authorComment;
        public final Set<Integer> praisedBy = new HashSet<>();
    }

    public static final class User {
        public int id;
        public String account;
        public String password;
        public String nickname;
        public String phone = "";
        public String email = "";
        public String gender = "";
        public String birthday = "";
        /** The uploaded picture (null = the default one) and its id, which makes each upload's address new. */
        public byte[] avatar;
        public int avatarId;
        public int coin;
        /** Monthly tickets (月票). */
        public int ticket;
        /** Reading tickets (阅读券), one buys one paid chapter. */
        public int readingTicket;
        /** 0 not VIP; 3 monthly, 5 yearly. */
        public int vipStatus;
        public int vipLevel;
        /** Unix seconds; 0 with vipStatus > 0 means no end. */
        public long vipEndTime;
        public int signType;
        /** 2 = frozen account. */
        public int groupUser;
        public int frozenDays;
        public int level = 1;
        public int edu;
        public int pro;
        public String hobbyIds = "";
        public boolean nicknameChanged;
        public String inviteCode;
        public Integer invitedBy;
        public long invitedTime;
        public String deviceToken;
        public int votedCoinTickets;
        public final Set<Integer> boughtChapters = new LinkedHashSet<>();
        public final Set<Integer> boughtSeals = new LinkedHashSet<>();
        public final Set<Integer> autoBuyComics = new LinkedHashSet<>();
        /** Comic id -> when its auto-buy was last switched on or off (unix seconds). */
        public final Map<Integer, Long> autoBuyTimes = new HashMap<>();
        public final Map<Integer, Fav> favourites = new LinkedHashMap<>();
        public final Map<Integer, ReadLog> readLogs = new LinkedHashMap<>();
        public final Set<String> tasksDone = new HashSet<>();
        public final Set<String> usedCodes = new HashSet<>();
        public final Set<Integer> dislikedCategories = new HashSet<>();
        public final List<Address> addresses = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
        public final List<Record> records = new ArrayList<>();

        public boolean isVip() {
            return vipStatus > 0 && (vipEndTime == 0 || vipEndTime * 1000 > System.currentTimeMillis());
        }
    }

    public static final class Fav {
        public int comicId;
        public long favTime;
    }

    public static final class ReadLog {
        public int comicId;
        public final Set<Integer> chapterIds = new LinkedHashSet<>();
        public int lastChapterId;
        public long time;
    }

    /** One consumption: coins or tickets spent (chapter, gift, ticket vote, sealed image). */
    public static final class Record {
        public String kind;
        public int comicId;
        public String what;
        public int coin;
        public int tickets;
        public long time;
    }

    public static final class Address {
        public int id;
        public String username;
        public String phone;
        public String province;
        public String city;
        public String district;
        public String detail;
        public boolean isDefault;
    }

    public static final class Coupon {
        public int id;
        public String name;
        public String message;
        public long deadline;
        public int status;
        public int actionType;
        public int comicId;
        public String code;
        public long createTime;
        public int cost;
        public int full;
    }

    public static final class Comment {
        public int id;
        public int comicId;
        public int objectId;
        public int parentId;
        public int userId;
        public String content;
        public long createTime;
        public int ticket;
        public int giftNum;
        public String giftImg;
        public boolean deleted;
        public final Set<Integer> likedBy = new HashSet<>();
        public final Set<Integer> reportedBy = new HashSet<>();
    }

    public static final class Tucao {
        public int id;
        public int comicId;
        public int imageId;
        public int userId;
        public String content;
        public long createTime;
    }

    public static final class Message {
        public int id;
        /** 0 = sent to every user. */
        public int userId;
        public String senderName;
        public String text;
        public long time;
        public int actionType;
        public final Map<String, Object> ext = new LinkedHashMap<>();
    }

    public static final class Order {
        public String id;
        public int userId;
        public String product;
        public int productNum;
        public String way;
        public double money;
        public boolean autoPay;
        public int comicId;
        public String mobile;
        public long createTime;
        /** Set only for VIP bought with coins (which only a test gives): the stand-in takes no money. */
        public boolean paid;
    }

    public static final class Game {
        public int id;
        public String title;
        public String pkg;
        public String type;
        public String desc;
        public int size;
        public int downloads;
        public int hue;
    }

    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final Map<Integer, Author> authors = new LinkedHashMap<>();
    public final Map<Integer, Comic> comics = new LinkedHashMap<>();
    public final Map<Integer, Chapter> chapters = new LinkedHashMap<>();
    public final Map<Integer, SealImage> seals = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Login key -> user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Image captcha by device (android_id). */
    public final Map<String, String> captchas = new HashMap<>();
    /** SMS codes by mobile number ("sent" to the phone; tests read them here). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Password-reset session keys -> user id. */
    public final Map<String, Integer> resetKeys = new HashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Tucao> tucaos = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, Game> games = new LinkedHashMap<>();
    /** Redeem codes (member/redeem) -> coupon template. */
    public final Map<String, Coupon> redeemCodes = new LinkedHashMap<>();
    /** Exchange codes (member/agency), each usable once per user; they give a coupon. */
    public final Map<String, Coupon> exchangeCodes = new LinkedHashMap<>();
    /** Uploaded analytics reports (mta/index), device registrations, feedback, game statistics. */
    public final List<String> analytics = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    public final Map<String, Integer> gameStatistics = new HashMap<>();
    public final List<String> hotKeywords = new ArrayList<>();

    /** Launcher ad display time in ms (0 = no launcher ad). */
    public int launcherAdShowMillis = 3000;
    /** Whether ad/popup offers a popup dialog on the main screen. */
    public boolean popupEnabled = false;
    /** A notice that ad/popup offers instead of the comic recommendation: a content part alone, no title or buttons (null = none). */
    public String popupNotice = null;
    /** Whether version/newVersion tells the app to show the game centre as a web page. */
    public boolean gameH5 = false;
    /** Version code offered by version/newVersion (0 = no update). */
    public int latestVersionCode = 0;
    /** VIP users pay this fraction of paid-chapter prices. */
    public float vipDiscount = 0.8f;

    public int nextId = 900000;

    public int newId() {
        return ++nextId;
    }

    public User userByAccount(String account) {
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(u.account) || (!u.phone.isEmpty() && account.equals(u.phone))) {
                return u;
            }
        }
        return null;
    }

    public User userByKey(String key) {
        Integer id = key == null ? null : sessions.get(key);
        return id == null ? null : users.get(id);
    }

    /** Whether the user (null = not logged in) may read the chapter now. */
    public boolean canRead(User u, Chapter c) {
        Comic comic = comics.get(c.comicId);
        if (c.type == 0 || c.type == 1 || (comic != null && comic.free)) {
            return true;
        }
        if (u == null || u.groupUser == 2) {
            return false;
        }
        if (c.type == 3) {
            return u.isVip();
        }
        return u.boughtChapters.contains(c.id);
    }

    /** Coins one paid chapter costs this user. */
    public int priceFor(User u, Chapter c) {
        return u != null && u.isVip() ? Math.round(c.price * vipDiscount) : c.price;
    }

    static Store seeded() {
        Store s = new Store();
        Catalogue.seed(s);
        return s;
    }
}
