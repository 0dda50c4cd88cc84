// Backend stand-in of the app (for tests and local runs): the in-memory data and the answer of every route.
package backend;

import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.finance.AddDonationPurchaseInDTO;
import com.cyvetia.photostars.rest.dto.general.AddFeedbackInDTO;
import com.cyvetia.photostars.rest.dto.general.CountryAllOutDTO;
import com.cyvetia.photostars.rest.dto.general.CountryGetFlagURLInDTO;
import com.cyvetia.photostars.rest.dto.general.CountryGetFlagURLOutDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersInDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersOutDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.AddCommentInDTO;
import com.cyvetia.photostars.rest.dto.photo.AddPhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.AddReplyInDTO;
import com.cyvetia.photostars.rest.dto.photo.ChangePhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.CommentSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.DeletePhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.EditPhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.EditPhotoOutDTO;
import com.cyvetia.photostars.rest.dto.photo.GetCommentsInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetCommentsOutDTO;
import com.cyvetia.photostars.rest.dto.photo.GetRepliesInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetRepliesOutDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostCommentedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostDislikedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostLikedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostRecentInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostViewedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoFeedSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotosInDTO;
import com.cyvetia.photostars.rest.dto.photo.ReplySingleOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookCheckUserExistsInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookCheckUserExistsOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLinkAccountInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLinkAccountOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLoginInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLoginOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookRegisterInDTO;
import com.cyvetia.photostars.rest.dto.user.ForgotPasswordInDTO;
import com.cyvetia.photostars.rest.dto.user.LoginAskInDTO;
import com.cyvetia.photostars.rest.dto.user.LoginAskOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyPhotosGetAllSlotsInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeAvatarInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeAvatarOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeCountryInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeCountryOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeEmailInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeEmailOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangePasswordInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileDeleteAccountInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileGetAllInfoInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileGetAllInfoOutDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsGetMostStarsInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsGetMostSubscribersInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsOutDTO;
import com.cyvetia.photostars.rest.dto.user.RegisterInDTO;
import com.cyvetia.photostars.rest.dto.user.SlotAllOutDTO;
import com.cyvetia.photostars.rest.dto.user.SlotSingleOutDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileGetAllInfoInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileGetAllInfoOutDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileSubscribeInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileUnsubscribeInDTO;
import com.cyvetia.photostars.rest.dto.user.UserRankingSingleOutDTO;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * All state of the stand-in. Not thread-safe by itself: BackendServer calls it under one lock.
 */
class Store {

    static final String[] COUNTRIES = {"United Kingdom", "Ireland", "France", "Germany", "Italy", "Spain",
            "Portugal", "Greece", "Netherlands", "Sweden", "United States", "Canada"};
    private static final int[] FLAG_COLOURS = {0x1F3A93, 0x169B62, 0x0055A4, 0xFFCE00, 0x009246, 0xC60B1E,
            0x006600, 0x0D5EAF, 0xAE1C28, 0x006AA7, 0xB22234, 0xD80621};
    /** A user has 3 slots, and one more at each of these Stars totals. */
    static final long[] SLOT_THRESHOLDS = {10, 25, 50, 100};
    private static final int BASE_SLOTS = 3;
    /** Each donated amount unit gives this many Stars (as the donations screen promises). */
    private static final int STARS_PER_AMOUNT = 5;
    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";
    /** The app's paging cursor format for dates, in UTC. */
    private static final DateTimeFormatter CURSOR_DATE = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss:SSS").withZoneUTC();

    /** A refusal, answered with HTTP 400 and an ErrorDTO carrying the message. */
    static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    static class User {
        long id;
        String username, email, password, facebookUserID, avatar;
        String country = "United Kingdom";
        boolean enableAds = true;
        long donationStars;
        final Set<Long> subscriptions = new HashSet<>();
    }

    static class Photo {
        long id, ownerId, insertedAt, views;
        int slotNo;
        String file, caption;
        /** userID -> true for a like, false for a dislike. */
        final Map<Long, Boolean> votes = new HashMap<>();
        final Set<Long> reports = new HashSet<>(), bookmarks = new HashSet<>();
    }

    /** A comment (parentId = photoID) or a reply (parentId = commentID). */
    static class Post {
        long id, parentId, ownerId, insertedAt;
        String ownerUsername, text;
    }

    private final String baseUrl;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Photo> photos = new LinkedHashMap<>();
    private final List<Post> comments = new ArrayList<>(), replies = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<AddDonationPurchaseInDTO> donations = new ArrayList<>();
    private final Set<Long> postStamps = new HashSet<>();
    private final Random random = new Random();
    private long nextId = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ----------------------------------------------------------------- helpers

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static SimpleDTO simple(String result) {
        SimpleDTO out = new SimpleDTO();
        out.setResult(result);
        return out;
    }

    static String sha1Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private long now() {
        return BackendServer.clock.millis();
    }

    private static String iso(long millis) {
        return new DateTime(millis, DateTimeZone.UTC).toString();
    }

    private static long cursorDate(String s) {
        return CURSOR_DATE.parseMillis(s);
    }

    private static <T> List<T> page(Stream<T> sorted, Integer limit) {
        return sorted.limit(limit == null ? Long.MAX_VALUE : limit).collect(Collectors.toList());
    }

    private User userByName(String username) {
        return users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    /** The caller of a call that carries username and sessionToken; an open session of that user is required. */
    private User auth(String username, String sessionToken) {
        Long id = sessionToken == null ? null : sessions.get(sessionToken);
        User u = id == null ? null : users.get(id);
        if (u == null || !u.username.equals(username)) {
            throw new ApiError(SESSION_EXPIRED);
        }
        return u;
    }

    /** Like auth, but a call without username and sessionToken is anonymous (null). */
    private User optAuth(String username, String sessionToken) {
        return username == null && sessionToken == null ? null : auth(username, sessionToken);
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.id);
        return token;
    }

    private String storeImage(String base64, String prefix) {
        byte[] bytes;
        try {
            bytes = base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            throw new ApiError("Oops something is wrong with this photo. Try another one.");
        }
        String file = prefix + (nextId++) + ".jpg";
        images.put(file, bytes);
        return file;
    }

    private String imageUrl(String file) {
        return file == null ? null : baseUrl + "/images/" + file;
    }

    private String flagUrl(String country) {
        return baseUrl + "/flags/" + country.toLowerCase().replace(' ', '_') + ".png";
    }

    private long likes(Photo p) {
        return p.votes.values().stream().filter(v -> v).count();
    }

    private long dislikes(Photo p) {
        return p.votes.values().stream().filter(v -> !v).count();
    }

    private long commentCount(Photo p) {
        return comments.stream().filter(c -> c.parentId == p.id).count();
    }

    private Stream<Photo> photosOf(User u) {
        return photos.values().stream().filter(p -> p.ownerId == u.id);
    }

    private Photo photoAt(User u, Integer slotNo) {
        return photosOf(u).filter(p -> slotNo != null && p.slotNo == slotNo).findFirst().orElse(null);
    }

    private Photo photo(Long photoID) {
        Photo p = photoID == null ? null : photos.get(photoID);
        if (p == null) {
            throw new ApiError("This photo does not exist any more");
        }
        return p;
    }

    private long stars(User u) {
        return photosOf(u).mapToLong(this::likes).sum() + u.donationStars;
    }

    private long subscribers(User u) {
        return users.values().stream().filter(o -> o.subscriptions.contains(u.id)).count();
    }

    private int allSlots(User u) {
        long stars = stars(u);
        return BASE_SLOTS + (int) Arrays.stream(SLOT_THRESHOLDS).filter(t -> stars >= t).count();
    }

    /** 1 + the number of users (all, or of u's country) with strictly more. */
    private long rank(User u, ToLongFunction<User> measure, boolean local) {
        long mine = measure.applyAsLong(u);
        return 1 + users.values().stream().filter(o -> !local || o.country.equals(u.country))
                .filter(o -> measure.applyAsLong(o) > mine).count();
    }

    private PhotoSingleOutDTO photoDTO(Photo p, User viewer) {
        Long v = viewer == null ? null : viewer.id;
        PhotoSingleOutDTO out = new PhotoSingleOutDTO();
        out.setPhotoID(p.id);
        out.setPhotoURL(imageUrl(p.file));
        out.setPhotoCaption(p.caption);
        out.setInsertedAt(iso(p.insertedAt));
        out.setLikes(likes(p));
        out.setDislikes(dislikes(p));
        out.setViews(p.views);
        out.setComments(commentCount(p));
        out.setIsLiked(Boolean.TRUE.equals(p.votes.get(v)));
        out.setIsDisliked(Boolean.FALSE.equals(p.votes.get(v)));
        out.setIsReported(p.reports.contains(v));
        out.setIsBookmarked(p.bookmarks.contains(v));
        return out;
    }

    // ----------------------------------------------------------------- accounts

    SimpleDTO register(RegisterInDTO in) {
        if (blank(in.getUsername()) || blank(in.getEmail()) || blank(in.getPassword())) {
            throw new ApiError("Please fill in username, email and password");
        }
        User u = newUser(in.getUsername().trim());
        u.email = in.getEmail().trim();
        u.password = in.getPassword();
        return simple("Your account was created. You can log in now.");
    }

    private User newUser(String username) {
        if (userByName(username) != null) {
            throw new ApiError("Username already exists");
        }
        User u = new User();
        u.id = nextId++;
        u.username = username;
        users.put(u.id, u);
        return u;
    }

    SimpleDTO forgotPassword(ForgotPasswordInDTO in) {
        User u = users.values().stream().filter(o -> o.email != null && o.email.equalsIgnoreCase(
                in.getEmail() == null ? "" : in.getEmail().trim())).findFirst().orElse(null);
        if (u == null) {
            throw new ApiError("There is no account with this email");
        }
        String password = Long.toString(Math.abs(random.nextLong()), 36);
        u.password = sha1Hex(password);
        System.out.println("[backend] New password of " + u.username + " <" + u.email + ">: " + password);
        return simple("A new password was sent to " + u.email);
    }

    LoginAskOutDTO loginAsk(LoginAskInDTO in) {
        User u = userByName(in.getUsername());
        if (u == null || u.password == null || !u.password.equals(in.getPassword())) {
            throw new ApiError("Wrong username or password");
        }
        LoginAskOutDTO out = new LoginAskOutDTO();
        out.setSessionToken(newSession(u));
        out.setCountry(u.country);
        out.setEnableAdsSetting(u.enableAds);
        return out;
    }

    SimpleDTO changePassword(MyProfileChangePasswordInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (u.password == null || !u.password.equals(in.getCurrentPassword())) {
            throw new ApiError("Your current password is wrong");
        }
        if (blank(in.getNewPassword())) {
            throw new ApiError("Please type a new password");
        }
        u.password = in.getNewPassword();
        return simple("Your password was changed");
    }

    MyProfileChangeEmailOutDTO changeEmail(MyProfileChangeEmailInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (blank(in.getEmail())) {
            throw new ApiError("Please type an email");
        }
        u.email = in.getEmail().trim();
        MyProfileChangeEmailOutDTO out = new MyProfileChangeEmailOutDTO();
        out.setEmail(u.email);
        return out;
    }

    MyProfileChangeCountryOutDTO changeCountry(MyProfileChangeCountryInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (!Arrays.asList(COUNTRIES).contains(in.getCountry())) {
            throw new ApiError("Unknown country");
        }
        u.country = in.getCountry();
        MyProfileChangeCountryOutDTO out = new MyProfileChangeCountryOutDTO();
        out.setCountry(u.country);
        out.setCountryURL(flagUrl(u.country));
        return out;
    }

    MyProfileChangeAvatarOutDTO changeAvatar(MyProfileChangeAvatarInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        String file = storeImage(in.getAvatar(), "avatar");
        if (u.avatar != null) {
            images.remove(u.avatar);
        }
        u.avatar = file;
        MyProfileChangeAvatarOutDTO out = new MyProfileChangeAvatarOutDTO();
        out.setAvatarURL(imageUrl(u.avatar));
        return out;
    }

    SimpleDTO deleteAccount(MyProfileDeleteAccountInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (u.password == null || !u.password.equals(in.getPassword())) {
            throw new ApiError("Wrong password");
        }
        users.remove(u.id);
        sessions.values().removeIf(id -> id == u.id);
        photosOf(u).collect(Collectors.toList()).forEach(this::removePhoto);
        for (User o : users.values()) {
            o.subscriptions.remove(u.id);
        }
        for (Photo p : photos.values()) {
            p.votes.remove(u.id);
            p.reports.remove(u.id);
            p.bookmarks.remove(u.id);
        }
        if (u.avatar != null) {
            images.remove(u.avatar);
        }
        return simple("Your account was deleted");
    }

    // ----------------------------------------------------------------- Facebook (its identity is trusted)

    private User userByFacebook(String facebookUserID) {
        return blank(facebookUserID) ? null : users.values().stream()
                .filter(u -> facebookUserID.equals(u.facebookUserID)).findFirst().orElse(null);
    }

    private FacebookLoginOutDTO facebookSession(User u) {
        FacebookLoginOutDTO out = new FacebookLoginOutDTO();
        out.setUsername(u.username);
        out.setSessionToken(newSession(u));
        out.setCountry(u.country);
        out.setEnableAdsSetting(u.enableAds);
        return out;
    }

    FacebookCheckUserExistsOutDTO facebookCheckUserExists(FacebookCheckUserExistsInDTO in) {
        FacebookCheckUserExistsOutDTO out = new FacebookCheckUserExistsOutDTO();
        out.setExists(userByFacebook(in.getFbUserID()) != null);
        return out;
    }

    FacebookLoginOutDTO facebookLogin(FacebookLoginInDTO in) {
        User u = userByFacebook(in.getFacebookUserID());
        if (u == null) {
            throw new ApiError("No account is linked with this Facebook user");
        }
        return facebookSession(u);
    }

    FacebookLoginOutDTO facebookRegister(FacebookRegisterInDTO in) {
        if (blank(in.getUsername()) || blank(in.getFacebookUserID())) {
            throw new ApiError("Please type a username");
        }
        if (userByFacebook(in.getFacebookUserID()) != null) {
            throw new ApiError("This Facebook user already has an account");
        }
        User u = newUser(in.getUsername().trim());
        u.email = in.getFacebookEmail();
        u.facebookUserID = in.getFacebookUserID();
        return facebookSession(u);
    }

    FacebookLinkAccountOutDTO facebookLinkAccount(FacebookLinkAccountInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (blank(in.getFacebookUserID())) {
            throw new ApiError("Facebook did not tell who you are");
        }
        User other = userByFacebook(in.getFacebookUserID());
        if (other != null && other != u) {
            throw new ApiError("This Facebook user is linked with another account");
        }
        u.facebookUserID = in.getFacebookUserID();
        FacebookLinkAccountOutDTO out = new FacebookLinkAccountOutDTO();
        out.setAvatarURL(imageUrl(u.avatar));
        return out;
    }

    // ----------------------------------------------------------------- countries and images

    CountryAllOutDTO countryAll(Object ignored) {
        CountryAllOutDTO out = new CountryAllOutDTO();
        out.setCountries(new ArrayList<>(Arrays.asList(COUNTRIES)));
        return out;
    }

    CountryGetFlagURLOutDTO countryGetFlagUrl(CountryGetFlagURLInDTO in) {
        if (!Arrays.asList(COUNTRIES).contains(in.getCountryName())) {
            throw new ApiError("Unknown country");
        }
        CountryGetFlagURLOutDTO out = new CountryGetFlagURLOutDTO();
        out.setCountryFlagURL(flagUrl(in.getCountryName()));
        return out;
    }

    byte[] image(String file) {
        return images.get(file);
    }

    /** A small PNG in the country's own solid colour, for a file name as in flagUrl. */
    byte[] flag(String file) throws IOException {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (flagUrl(COUNTRIES[i]).endsWith("/" + file)) {
                BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 48; x++) {
                    for (int y = 0; y < 32; y++) {
                        img.setRGB(x, y, FLAG_COLOURS[i]);
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(img, "png", bytes);
                return bytes.toByteArray();
            }
        }
        return null;
    }

    // ----------------------------------------------------------------- slots and photos

    SlotAllOutDTO slotsGetAll(MyPhotosGetAllSlotsInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        int n = Math.max(allSlots(u), photosOf(u).mapToInt(p -> p.slotNo).max().orElse(0));
        List<SlotSingleOutDTO> slots = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            Photo p = photoAt(u, i);
            SlotSingleOutDTO slot = new SlotSingleOutDTO();
            slot.setSlotNo(i);
            slot.setEmpty(p == null);
            slot.setPhoto(p == null ? null : photoDTO(p, u));
            slots.add(slot);
        }
        long stars = stars(u);
        SlotAllOutDTO out = new SlotAllOutDTO();
        out.setSlots(slots);
        out.setNextSlotLimit(Arrays.stream(SLOT_THRESHOLDS).filter(t -> t > stars).boxed().findFirst().orElse(null));
        out.setUserStars(stars);
        return out;
    }

    private void newPhoto(User u, Integer slotNo, String base64, String caption) {
        Photo p = new Photo();
        p.file = storeImage(base64, "photo");
        p.id = nextId++;
        p.ownerId = u.id;
        p.slotNo = slotNo;
        p.caption = caption;
        p.insertedAt = now();
        photos.put(p.id, p);
    }

    private void removePhoto(Photo p) {
        photos.remove(p.id);
        images.remove(p.file);
    }

    SimpleDTO addPhoto(AddPhotoInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (in.getSlotNo() == null || in.getSlotNo() < 1 || in.getSlotNo() > allSlots(u)) {
            throw new ApiError("This slot is locked. Collect more Stars to unlock it.");
        }
        if (photoAt(u, in.getSlotNo()) != null) {
            throw new ApiError("This slot already has a photo");
        }
        newPhoto(u, in.getSlotNo(), in.getPhoto(), in.getPhotoCaption());
        return simple("Your photo was added");
    }

    SimpleDTO changePhoto(ChangePhotoInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        Photo old = photoAt(u, in.getSlotNo());
        if (old == null) {
            throw new ApiError("This slot has no photo");
        }
        newPhoto(u, in.getSlotNo(), in.getPhoto(), in.getPhotoCaption());
        removePhoto(old);
        return simple("Your photo was changed");
    }

    EditPhotoOutDTO editPhoto(EditPhotoInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        Photo p = photo(in.getPhotoID());
        if (p.ownerId != u.id) {
            throw new ApiError("This is not your photo");
        }
        p.caption = in.getNewCaption();
        EditPhotoOutDTO out = new EditPhotoOutDTO();
        out.setNewCaption(p.caption);
        out.setResult("Your caption was changed");
        return out;
    }

    SimpleDTO deletePhoto(DeletePhotoInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        Photo p = photoAt(u, in.getSlotNo());
        if (p == null) {
            throw new ApiError("This slot has no photo");
        }
        removePhoto(p);
        return simple("Your photo was deleted");
    }

    // ----------------------------------------------------------------- photo actions

    private SimpleDTO vote(PhotosInDTO in, boolean like) {
        User u = auth(in.getUsername(), in.getSessionToken());
        Photo p = photo(in.getPhotoID());
        if (Boolean.valueOf(like).equals(p.votes.get(u.id))) {
            throw new ApiError(like ? "You already like this photo" : "You already dislike this photo");
        }
        p.votes.put(u.id, like);
        return simple(like ? "You like this photo" : "You dislike this photo");
    }

    SimpleDTO like(PhotosInDTO in) {
        return vote(in, true);
    }

    SimpleDTO dislike(PhotosInDTO in) {
        return vote(in, false);
    }

    SimpleDTO view(PhotosInDTO in) {
        auth(in.getUsername(), in.getSessionToken());
        photo(in.getPhotoID()).views++;
        return simple("View counted");
    }

    SimpleDTO report(PhotosInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (!photo(in.getPhotoID()).reports.add(u.id)) {
            throw new ApiError("You already reported this photo");
        }
        return simple("Thank you. The photo was reported.");
    }

    SimpleDTO bookmark(PhotosInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        photo(in.getPhotoID()).bookmarks.add(u.id);
        return simple("The photo was bookmarked");
    }

    SimpleDTO unbookmark(PhotosInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        photo(in.getPhotoID()).bookmarks.remove(u.id);
        return simple("The photo was removed from your bookmarks");
    }

    // ----------------------------------------------------------------- feeds

    /**
     * Photos filtered by country, untilDate and onlySubscriptions, sorted by measure then photoID (both
     * descending), after the cursor (lastMeasure, lastID) when the app sends one.
     */
    private HomeFeedOutDTO feed(HomeFeedInDTO in, ToLongFunction<Photo> measure, Long lastMeasure) {
        User viewer = optAuth(in.getUsername(), in.getSessionToken());
        if (Boolean.TRUE.equals(in.getOnlySubscriptions()) && viewer == null) {
            throw new ApiError(SESSION_EXPIRED);
        }
        Long since = in.getUntilDate() == null ? null : DateTime.parse(in.getUntilDate()).getMillis();
        Predicate<Photo> keep = p -> {
            User owner = users.get(p.ownerId);
            return (in.getCountry() == null || in.getCountry().equals(owner.country))
                    && (since == null || p.insertedAt > since)
                    && (!Boolean.TRUE.equals(in.getOnlySubscriptions()) || viewer.subscriptions.contains(owner.id))
                    && (in.getLastID() == null || lastMeasure == null || measure.applyAsLong(p) < lastMeasure
                        || measure.applyAsLong(p) == lastMeasure && p.id < in.getLastID());
        };
        Comparator<Photo> order = Comparator.comparingLong(measure).thenComparingLong(p -> p.id);
        List<PhotoFeedSingleOutDTO> feeds = new ArrayList<>();
        for (Photo p : page(photos.values().stream().filter(keep).sorted(order.reversed()), in.getLimit())) {
            User owner = users.get(p.ownerId);
            PhotoFeedSingleOutDTO item = new PhotoFeedSingleOutDTO();
            item.setUsername(owner.username);
            item.setAvatarURL(imageUrl(owner.avatar));
            item.setPhoto(photoDTO(p, viewer));
            feeds.add(item);
        }
        HomeFeedOutDTO out = new HomeFeedOutDTO();
        out.setFeeds(feeds);
        return out;
    }

    HomeFeedOutDTO feedMostRecent(HomeFeedGetMostRecentInDTO in) {
        return feed(in, p -> p.insertedAt, in.getLastDate() == null ? null : cursorDate(in.getLastDate()));
    }

    HomeFeedOutDTO feedMostLiked(HomeFeedGetMostLikedInDTO in) {
        return feed(in, this::likes, in.getLastLikes());
    }

    HomeFeedOutDTO feedMostDisliked(HomeFeedGetMostDislikedInDTO in) {
        return feed(in, this::dislikes, in.getLastDislikes());
    }

    HomeFeedOutDTO feedMostViewed(HomeFeedGetMostViewedInDTO in) {
        return feed(in, p -> p.views, in.getLastViews());
    }

    HomeFeedOutDTO feedMostCommented(HomeFeedGetMostCommentedInDTO in) {
        return feed(in, this::commentCount, in.getLastComments());
    }

    // ----------------------------------------------------------------- comments and replies

    private Post newPost(List<Post> list, long parentId, User u, String text) {
        if (blank(text)) {
            throw new ApiError("Please write something");
        }
        Post post = new Post();
        post.id = nextId++;
        post.parentId = parentId;
        post.ownerId = u.id;
        post.ownerUsername = u.username;
        post.text = text;
        long stamp = now();
        while (!postStamps.add(stamp)) {
            stamp++;
        }
        post.insertedAt = stamp;
        list.add(post);
        return post;
    }

    /** The posts of one parent, ascending by insertedAt then id, after the cursor (lastDate, lastID). */
    private List<Post> posts(List<Post> list, long parentId, Integer limit, String lastDate, Long lastID) {
        Long last = lastDate == null ? null : cursorDate(lastDate);
        return page(list.stream().filter(p -> p.parentId == parentId)
                .filter(p -> last == null || lastID == null || p.insertedAt > last || p.insertedAt == last && p.id > lastID)
                .sorted(Comparator.<Post>comparingLong(p -> p.insertedAt).thenComparingLong(p -> p.id)), limit);
    }

    private CommentSingleOutDTO commentDTO(Post c) {
        CommentSingleOutDTO out = new CommentSingleOutDTO();
        out.setCommentID(c.id);
        out.setReplies(replies.stream().filter(r -> r.parentId == c.id).count());
        out.setCommentText(c.text);
        out.setInsertedAt(iso(c.insertedAt));
        out.setOwnerUsername(c.ownerUsername);
        out.setOwnerAvatarURL(users.containsKey(c.ownerId) ? imageUrl(users.get(c.ownerId).avatar) : null);
        return out;
    }

    private ReplySingleOutDTO replyDTO(Post r) {
        ReplySingleOutDTO out = new ReplySingleOutDTO();
        out.setReplyID(r.id);
        out.setReplyText(r.text);
        out.setInsertedAt(iso(r.insertedAt));
        out.setOwnerUsername(r.ownerUsername);
        out.setOwnerAvatarURL(users.containsKey(r.ownerId) ? imageUrl(users.get(r.ownerId).avatar) : null);
        return out;
    }

    private Post comment(Long commentID) {
        return comments.stream().filter(c -> commentID != null && c.id == commentID).findFirst()
                .orElseThrow(() -> new ApiError("This comment does not exist any more"));
    }

    GetCommentsOutDTO getComments(GetCommentsInDTO in) {
        Photo p = photo(in.getPhotoID());
        GetCommentsOutDTO out = new GetCommentsOutDTO();
        out.setPhotoID(p.id);
        out.setComments(posts(comments, p.id, in.getLimit(), in.getLastDate(), in.getLastID()).stream()
                .map(this::commentDTO).collect(Collectors.toList()));
        return out;
    }

    CommentSingleOutDTO addComment(AddCommentInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        return commentDTO(newPost(comments, photo(in.getPhotoID()).id, u, in.getCommentText()));
    }

    GetRepliesOutDTO getReplies(GetRepliesInDTO in) {
        Post c = comment(in.getCommentID());
        GetRepliesOutDTO out = new GetRepliesOutDTO();
        out.setCommentID(c.id);
        out.setReplies(posts(replies, c.id, in.getLimit(), in.getLastDate(), in.getLastID()).stream()
                .map(this::replyDTO).collect(Collectors.toList()));
        return out;
    }

    ReplySingleOutDTO addReply(AddReplyInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        return replyDTO(newPost(replies, comment(in.getCommentID()).id, u, in.getReplyText()));
    }

    // ----------------------------------------------------------------- rankings, profiles, search

    /** Users filtered by country and onlySubscriptions, by measure descending then userID ascending. */
    private RankingsOutDTO rankings(RankingsInDTO in, ToLongFunction<User> measure, Long lastMeasure) {
        User viewer = null;
        if (Boolean.TRUE.equals(in.getOnlySubscriptions())) {
            viewer = auth(in.getUsername(), in.getSessionToken());
        } else {
            optAuth(in.getUsername(), in.getSessionToken());
        }
        User caller = viewer;
        List<UserRankingSingleOutDTO> rows = new ArrayList<>();
        for (User u : page(users.values().stream()
                .filter(u -> in.getCountry() == null || in.getCountry().equals(u.country))
                .filter(u -> caller == null || caller.subscriptions.contains(u.id))
                .filter(u -> in.getLastID() == null || lastMeasure == null || measure.applyAsLong(u) < lastMeasure
                        || measure.applyAsLong(u) == lastMeasure && u.id > in.getLastID())
                .sorted(Comparator.<User>comparingLong(u -> -measure.applyAsLong(u)).thenComparingLong(u -> u.id)),
                in.getLimit())) {
            UserRankingSingleOutDTO row = new UserRankingSingleOutDTO();
            row.setUserID(u.id);
            row.setUsername(u.username);
            row.setAvatarURL(imageUrl(u.avatar));
            row.setCountry(u.country);
            row.setActiveSlots(photosOf(u).count());
            row.setAllSlots((long) allSlots(u));
            row.setSubscribers(subscribers(u));
            row.setStars(stars(u));
            rows.add(row);
        }
        RankingsOutDTO out = new RankingsOutDTO();
        out.setRankings(rows);
        return out;
    }

    RankingsOutDTO rankingsMostStars(RankingsGetMostStarsInDTO in) {
        return rankings(in, this::stars, in.getLastStars());
    }

    RankingsOutDTO rankingsMostSubscribers(RankingsGetMostSubscribersInDTO in) {
        return rankings(in, this::subscribers, in.getLastSubscribers());
    }

    MyProfileGetAllInfoOutDTO myProfileAllInfo(MyProfileGetAllInfoInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        MyProfileGetAllInfoOutDTO out = new MyProfileGetAllInfoOutDTO();
        out.setUsername(u.username);
        out.setAvatarURL(imageUrl(u.avatar));
        out.setCountry(u.country);
        out.setCountryFlagURL(flagUrl(u.country));
        out.setAllSlots((long) allSlots(u));
        out.setActiveSlots(photosOf(u).count());
        out.setSubscribers(subscribers(u));
        out.setSubscriptions((long) u.subscriptions.size());
        out.setStars(stars(u));
        out.setEmail(u.email);
        out.setStarsInternationalRank(rank(u, this::stars, false));
        out.setStarsLocalRank(rank(u, this::stars, true));
        out.setSubscribersInternationalRank(rank(u, this::subscribers, false));
        out.setSubscribersLocalRank(rank(u, this::subscribers, true));
        out.setEnableAdsSetting(u.enableAds);
        out.setIsLinkedWithFacebook(u.facebookUserID != null);
        return out;
    }

    private User profileUser(String profileUsername) {
        User u = userByName(profileUsername);
        if (u == null) {
            throw new ApiError("This user does not exist");
        }
        return u;
    }

    UserProfileGetAllInfoOutDTO userProfileAllInfo(UserProfileGetAllInfoInDTO in) {
        User viewer = auth(in.getUsername(), in.getSessionToken());
        User u = profileUser(in.getProfileUsername());
        UserProfileGetAllInfoOutDTO out = new UserProfileGetAllInfoOutDTO();
        out.setUsername(u.username);
        out.setAvatarURL(imageUrl(u.avatar));
        out.setCountry(u.country);
        out.setCountryFlagURL(flagUrl(u.country));
        out.setAllSlots((long) allSlots(u));
        out.setActiveSlots(photosOf(u).count());
        out.setSubscribers(subscribers(u));
        out.setSubscriptions((long) u.subscriptions.size());
        out.setStars(stars(u));
        out.setStarsInternationalRank(rank(u, this::stars, false));
        out.setStarsLocalRank(rank(u, this::stars, true));
        out.setSubscribersInternationalRank(rank(u, this::subscribers, false));
        out.setSubscribersLocalRank(rank(u, this::subscribers, true));
        out.setPhotos(photosOf(u).sorted(Comparator.comparingInt(p -> p.slotNo))
                .map(p -> photoDTO(p, viewer)).collect(Collectors.toList()));
        out.setSubscriptionExists(viewer.subscriptions.contains(u.id));
        return out;
    }

    SimpleDTO subscribe(UserProfileSubscribeInDTO in) {
        User viewer = auth(in.getUsername(), in.getSessionToken());
        User u = profileUser(in.getProfileUsername());
        if (u == viewer) {
            throw new ApiError("You cannot subscribe to yourself");
        }
        if (!viewer.subscriptions.add(u.id)) {
            throw new ApiError("You are already subscribed to " + u.username);
        }
        return simple("You are now subscribed to " + u.username);
    }

    SimpleDTO unsubscribe(UserProfileUnsubscribeInDTO in) {
        User viewer = auth(in.getUsername(), in.getSessionToken());
        User u = profileUser(in.getProfileUsername());
        if (!viewer.subscriptions.remove(u.id)) {
            throw new ApiError("You are not subscribed to " + u.username);
        }
        return simple("You are no longer subscribed to " + u.username);
    }

    /** Users whose name contains the query (any case; all users for none), by userID, after lastID. */
    SearchUsersOutDTO searchUsers(SearchUsersInDTO in) {
        String query = in.getUsername() == null ? "" : in.getUsername().trim().toLowerCase();
        List<SearchUsersSingleOutDTO> rows = new ArrayList<>();
        for (User u : page(users.values().stream()
                .filter(u -> u.username.toLowerCase().contains(query))
                .filter(u -> in.getLastID() == null || u.id > in.getLastID())
                .sorted(Comparator.comparingLong(u -> u.id)), in.getLimit())) {
            SearchUsersSingleOutDTO row = new SearchUsersSingleOutDTO();
            row.setUserID(u.id);
            row.setUsername(u.username);
            row.setAvatarURL(imageUrl(u.avatar));
            row.setCountry(u.country);
            row.setActiveSlots(photosOf(u).count());
            row.setAllSlots((long) allSlots(u));
            row.setSubscribers(subscribers(u));
            row.setStars(stars(u));
            rows.add(row);
        }
        SearchUsersOutDTO out = new SearchUsersOutDTO();
        out.setUsers(rows);
        return out;
    }

    // ----------------------------------------------------------------- feedback and donations

    SimpleDTO addFeedback(AddFeedbackInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (blank(in.getFeedbackText())) {
            throw new ApiError("Please write something");
        }
        feedback.add(u.username + ": " + in.getFeedbackText());
        return simple("Thank you for your feedback!");
    }

    SimpleDTO addDonation(AddDonationPurchaseInDTO in) {
        User u = auth(in.getUsername(), in.getSessionToken());
        if (in.getAmount() == null || in.getAmount() <= 0) {
            throw new ApiError("The donation has no amount");
        }
        long stars = Math.round(in.getAmount() * STARS_PER_AMOUNT);
        donations.add(in);
        u.donationStars += stars;
        return simple("Thank you for your donation! You received " + stars + " Stars.");
    }
}
