// Backend stand-in of the app (for tests and local runs): a small in-memory HTTP/JSON server with the app's routes.
package backend;

import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.finance.AddDonationPurchaseInDTO;
import com.cyvetia.photostars.rest.dto.general.AddFeedbackInDTO;
import com.cyvetia.photostars.rest.dto.general.CountryGetFlagURLInDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersInDTO;
import com.cyvetia.photostars.rest.dto.photo.AddCommentInDTO;
import com.cyvetia.photostars.rest.dto.photo.AddPhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.AddReplyInDTO;
import com.cyvetia.photostars.rest.dto.photo.ChangePhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.DeletePhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.EditPhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetCommentsInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetRepliesInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostCommentedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostDislikedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostLikedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostRecentInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostViewedInDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotosInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookCheckUserExistsInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLinkAccountInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLoginInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookRegisterInDTO;
import com.cyvetia.photostars.rest.dto.user.ForgotPasswordInDTO;
import com.cyvetia.photostars.rest.dto.user.LoginAskInDTO;
import com.cyvetia.photostars.rest.dto.user.MyPhotosGetAllSlotsInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeAvatarInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeCountryInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeEmailInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangePasswordInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileDeleteAccountInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileGetAllInfoInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsGetMostStarsInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsGetMostSubscribersInDTO;
import com.cyvetia.photostars.rest.dto.user.RegisterInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileGetAllInfoInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileSubscribeInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileUnsubscribeInDTO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves each key of the app's urls.properties at /api/ + the key with dots turned into slashes (POST with the
 * in-DTO as JSON; GET without a body where the app uses it), stored images under /images/ and country flags under
 * /flags/. A refusal answers HTTP 400 with an ErrorDTO. Everything lives in memory until reset() or stop().
 */
public class BackendServer {

    /** The time of every timestamp the stand-in sets; tests may replace it (reset() restores the system clock). */
    public static Clock clock = Clock.systemUTC();

    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();

    private interface Handler<T> {
        Object handle(T in) throws Exception;
    }

    private static class Route<T> {
        final Class<T> in;
        final Handler<T> handler;

        Route(Class<T> in, Handler<T> handler) {
            this.in = in;
            this.handler = handler;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Map<String, Route<?>> routes = new HashMap<>();
    private final HttpServer http;
    private final int port;
    private final String baseUrl;
    private Store store;

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.getInteger("backend.port", 8088));
        System.out.println("[backend] Listening on " + server.baseUrl);
    }

    /** Starts a stand-in on localhost:port, or returns the one already running there. */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer server = RUNNING.get(port);
        if (server == null) {
            server = new BackendServer(port);
            RUNNING.put(port, server);
        }
        return server;
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + http.getAddress().getPort();
        store = new Store(baseUrl);
        addRoutes();
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
    }

    /** Forgets all accounts, sessions, photos, comments and images, and restores the system clock. */
    public synchronized void reset() {
        store = new Store(baseUrl);
        clock = Clock.systemUTC();
    }

    private <T> void route(String key, Class<T> in, Handler<T> handler) {
        routes.put("/api/" + key.replace('.', '/'), new Route<>(in, handler));
    }

    private void addRoutes() {
        route("user.login.ask", LoginAskInDTO.class, in -> store.loginAsk(in));
        route("user.register", RegisterInDTO.class, in -> store.register(in));
        route("user.forgot_password", ForgotPasswordInDTO.class, in -> store.forgotPassword(in));
        route("user.facebook.check_user_exists", FacebookCheckUserExistsInDTO.class, in -> store.facebookCheckUserExists(in));
        route("user.facebook.login", FacebookLoginInDTO.class, in -> store.facebookLogin(in));
        route("user.facebook.register", FacebookRegisterInDTO.class, in -> store.facebookRegister(in));
        route("user.facebook.link_account", FacebookLinkAccountInDTO.class, in -> store.facebookLinkAccount(in));
        route("user.myprofile.all_info", MyProfileGetAllInfoInDTO.class, in -> store.myProfileAllInfo(in));
        route("user.myprofile.change.password", MyProfileChangePasswordInDTO.class, in -> store.changePassword(in));
        route("user.myprofile.change.email", MyProfileChangeEmailInDTO.class, in -> store.changeEmail(in));
        route("user.myprofile.change.country", MyProfileChangeCountryInDTO.class, in -> store.changeCountry(in));
        route("user.myprofile.change.avatar", MyProfileChangeAvatarInDTO.class, in -> store.changeAvatar(in));
        route("user.myprofile.delete.account", MyProfileDeleteAccountInDTO.class, in -> store.deleteAccount(in));
        route("user.myphotos.slots.get_all", MyPhotosGetAllSlotsInDTO.class, in -> store.slotsGetAll(in));
        route("user.myphotos.slots.add_photo", AddPhotoInDTO.class, in -> store.addPhoto(in));
        route("user.myphotos.slots.change_photo", ChangePhotoInDTO.class, in -> store.changePhoto(in));
        route("user.myphotos.slots.edit_photo", EditPhotoInDTO.class, in -> store.editPhoto(in));
        route("user.myphotos.slots.delete_photo", DeletePhotoInDTO.class, in -> store.deletePhoto(in));
        route("user.profile.all_info", UserProfileGetAllInfoInDTO.class, in -> store.userProfileAllInfo(in));
        route("user.profile.subscribe", UserProfileSubscribeInDTO.class, in -> store.subscribe(in));
        route("user.profile.unsubscribe", UserProfileUnsubscribeInDTO.class, in -> store.unsubscribe(in));
        route("user.rankings.most_stars", RankingsGetMostStarsInDTO.class, in -> store.rankingsMostStars(in));
        route("user.rankings.most_subscribers", RankingsGetMostSubscribersInDTO.class, in -> store.rankingsMostSubscribers(in));
        route("photo.home_feed.most_recent", HomeFeedGetMostRecentInDTO.class, in -> store.feedMostRecent(in));
        route("photo.home_feed.most_liked", HomeFeedGetMostLikedInDTO.class, in -> store.feedMostLiked(in));
        route("photo.home_feed.most_disliked", HomeFeedGetMostDislikedInDTO.class, in -> store.feedMostDisliked(in));
        route("photo.home_feed.most_viewed", HomeFeedGetMostViewedInDTO.class, in -> store.feedMostViewed(in));
        route("photo.home_feed.most_commented", HomeFeedGetMostCommentedInDTO.class, in -> store.feedMostCommented(in));
        route("photo.photos.like", PhotosInDTO.class, in -> store.like(in));
        route("photo.photos.dislike", PhotosInDTO.class, in -> store.dislike(in));
        route("photo.photos.view", PhotosInDTO.class, in -> store.view(in));
        route("photo.photos.report", PhotosInDTO.class, in -> store.report(in));
        route("photo.photos.bookmark", PhotosInDTO.class, in -> store.bookmark(in));
        route("photo.photos.unbookmark", PhotosInDTO.class, in -> store.unbookmark(in));
        route("photo.comments.get_comments", GetCommentsInDTO.class, in -> store.getComments(in));
        route("photo.comments.add_comment", AddCommentInDTO.class, in -> store.addComment(in));
        route("photo.comments.get_replies", GetRepliesInDTO.class, in -> store.getReplies(in));
        route("photo.comments.add_reply", AddReplyInDTO.class, in -> store.addReply(in));
        route("general.country.all", Object.class, in -> store.countryAll(in));
        route("general.country.get_flag_url", CountryGetFlagURLInDTO.class, in -> store.countryGetFlagUrl(in));
        route("general.search.users", SearchUsersInDTO.class, in -> store.searchUsers(in));
        route("general.feedback.add_feedback", AddFeedbackInDTO.class, in -> store.addFeedback(in));
        route("finance.donations.add_donation", AddDonationPurchaseInDTO.class, in -> store.addDonation(in));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/images/") || path.startsWith("/flags/")) {
                synchronized (this) {
                    body = path.startsWith("/images/") ? store.image(path.substring(8)) : store.flag(path.substring(7));
                }
                if (body == null) {
                    status = 404;
                    body = mapper.writeValueAsBytes(error("No such image: " + path));
                } else {
                    type = path.startsWith("/images/") ? "image/jpeg" : "image/png";
                }
            } else if (!routes.containsKey(path)) {
                status = 404;
                body = mapper.writeValueAsBytes(error("No such address: " + path));
            } else {
                body = mapper.writeValueAsBytes(call(routes.get(path), exchange.getRequestBody().readAllBytes()));
            }
        } catch (Store.ApiError e) {
            status = 400;
            body = mapper.writeValueAsBytes(error(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = mapper.writeValueAsBytes(error("Server error: " + e));
        }
        if (status >= 400) {
            System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " -> " + status + " " + new String(body));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private <T> Object call(Route<T> route, byte[] json) throws Exception {
        T in = json.length == 0 ? route.in.getDeclaredConstructor().newInstance() : mapper.readValue(json, route.in);
        synchronized (this) {
            return route.handler.handle(in);
        }
    }

    private static ErrorDTO error(String message) {
        ErrorDTO error = new ErrorDTO();
        error.setMessage(message);
        return error;
    }
}
