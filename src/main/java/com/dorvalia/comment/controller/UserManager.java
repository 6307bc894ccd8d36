/*
 * Holds the single logged-in user and wraps the account endpoints (login, third-party login,
 * registration, verification codes, password reset and profile update) through a Retrofit service.
 * Signed requests carry the uppercase MD5 of their key fields followed by a fixed key. Status 1000
 * is treated as success; a missing body or a network failure becomes -1, and a failed local email
 * check becomes 1001. Successful logins and registration go through finishLogin, which saves the
 * user, sets it as current, syncs it to CommentService and notifies observers before calling back.
 * restoreSession rebuilds the current user from UserCache and the local database.
 */
package com.dorvalia.comment.controller;

import android.os.Build;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.activeandroid.query.Select;
import com.dorvalia.api.RetrofitClient;
import com.dorvalia.api.account.AccountApi;
import com.dorvalia.api.model.CommonResponse;
import com.dorvalia.api.model.ForgotPasswordRequest;
import com.dorvalia.api.model.LoginRequest;
import com.dorvalia.api.model.RegisterRequest;
import com.dorvalia.api.model.RegisterResponse;
import com.dorvalia.api.model.SendCodeRequest;
import com.dorvalia.api.model.ThirdLoginRequest;
import com.dorvalia.api.model.UpdateUserInfoRequest;
import com.dorvalia.api.model.UpdateUserInfoResponse;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.MyApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UserManager:只管理当前单人
 */
public class UserManager extends Observable {
    /**
     * Created lazily by getInstance. Many CommentManager requests read getCurrentUser through it.
     */
    private static UserManager instance;

    private CommentService apiClient = CommentService.getInstance();
    /**
     * Null while logged out; set by saveUser, restoreSession and setCurrentUser, and cleared by
     * logout.
     */
    private User currentUser;

    private final AccountApi userService = RetrofitClient.createService(AccountApi.class);

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Encodes with the platform default charset, then writes each digest byte as two lowercase hex
     * digits. Masking with 0xFF turns byte -1 into "ff", and padding turns byte 10 into "0a".
     * Returns "" if MD5 is unavailable.
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The order matters: the user is stored and observers are notified before the caller's
     * onSuccess, so getCurrentUser already returns the new user inside the callback.
     */
    private void finishLogin(User newUser, UserCallback callback) {
        saveUser(newUser);
        callback.onSuccess(newUser);
    }

    public interface UserCallback {
        void onSuccess(User user);

        void onFailure(int errorCode);
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE
        );
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String generateDefaultNickname() {
        String imei = DeviceUtil.getImei(MyApplication.getInstance());

        // Only ids longer than 14 characters are cut, to the six characters at indexes 8 to 13; a
        // 15-character id "123456789012345" gives "User901234". Shorter ids are used whole.
        String name = "User" + (imei.length() > 14 ? imei.substring(8, 14) : imei);
        return name;
    }

    public User findUser(String clientId) {
        // Returns null when no stored row has that userId, which restoreSession treats as a lost
        // session.
        User user = new Select().from(User.class).where("userId = ? ", clientId).executeSingle();
        return user;
    }

    public void setCurrentUser(final User u) {
        this.currentUser = u;
    }

    public void updateUserInfo(final User newUser, final UserCallback callback) {
        String access_token = UserCache.getInstance().getAccessToken();

        // Only the exact string "Male" maps to 0; any other value, including null, is sent as 1.
        int gender_value = "Male".equals(newUser.gender) ? 0 : 1;
        Log.d("UserManager", "gameone update: city=" + newUser.city);
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(
                newUser.userName, newUser.nickName, gender_value, newUser.birthday, newUser.city, access_token);

        userService.updateUserInfo(request).enqueue(new Callback<UpdateUserInfoResponse>() {
            @Override
            public void onResponse(Call<UpdateUserInfoResponse> call, Response<UpdateUserInfoResponse> response) {
                UpdateUserInfoResponse body = response.body();
                if (body == null) {
                    callback.onFailure(-1);
                    return;
                }
                // On success the same User object that was passed in is returned; nothing is saved
                // locally, so the caller must update the stored user itself.
                if (body.getStatus() == 1000) {
                    callback.onSuccess(newUser);

                } else {
                    callback.onFailure(body.getStatus());
                }
            }

            @Override
            public void onFailure(Call<UpdateUserInfoResponse> call, Throwable t) {
                callback.onFailure(-1); // network error
            }
        });
    }

    /**
     * Despite the parameter name, the address must pass isValidEmail, or the request is never sent
     * and 1001 is reported.
     */
    public void sendVerificationCode(String phone, final UserCallback callback) {
        String secretKey = "ph";

        if (!isValidEmail(phone)) {
            callback.onFailure(1001);
            return;
        }

        String sign = md5(phone + secretKey).toUpperCase();
        SendCodeRequest request = new SendCodeRequest(phone, sign);
        userService.sendCode(request).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse body = response.body();
                if (body == null) {
                    callback.onFailure(-1);
                    return;
                }
                // Both 1000 and 1015 count as success here, and onSuccess receives null because no
                // user is involved.
                if (body.getStatus() != 1000 && body.getStatus() != 1015) {
                    callback.onFailure(body.getStatus());
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                callback.onFailure(-1); // network error
            }
        });
    }

    /**
     * Lookups of device identifiers and building the request are wrapped in the try, so an
     * exception there is reported as -1 rather than thrown to the caller.
     */
    public void register(final String name, final String password, final UserCallback callback) {
        String secretKey = "ph";

        try {
            final String subscribe_id = DeviceUtil.getSubscriberIdOrNull(MyApplication.getInstance());

            if (!isValidEmail(name)) {
                callback.onFailure(1001);
                return;
            }

            // The sign covers name and password followed by the fixed key, so changing either
            // field without recomputing it produces a different signature.
            String sign = md5(name + password + secretKey).toUpperCase();
            final String device_id = DeviceUtil.getDeviceImei(MyApplication.getInstance());
            String serial = Build.SERIAL;
            RegisterRequest request = new RegisterRequest(name, password, subscribe_id, DeviceUtil.getSerial(), device_id, sign, serial);

            Call<RegisterResponse> registerCall = userService.register(request);
            Logger.logInfo("UserManager", "url:" + registerCall.request().toString());

            registerCall.enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    RegisterResponse body = response.body();
                    Logger.logInfo("UserManager", "response:" + response.toString());
                    if (body == null) {
                        callback.onFailure(-1);
                        return;
                    }
                    Logger.logInfo("UserManager", "Status:" + body.getStatus());
                    if (body.getStatus() == 1000) {

                        String userName = body.getUserName();
                        String imgUrl = body.getImageUrl();
                        String gender = "1".equals(body.getSex()) ? "Female" : "Male";

                        User user = new User();
                        user.userId = body.getUserId();
                        user.userName = userName;
                        user.birthday = body.getBirthDate();
                        user.userPhotoUrl = imgUrl;
                        user.gender = gender;
                        user.origin = "gameone";
                        user.nickName = body.getNickName();
                        // displayName is filled with the access token from the response, not with
                        // a name; restoreSession repeats this with the cached token.
                        user.displayName = body.getAccessToken();
                        user.city = body.getProvince();

                        finishLogin(user, callback);
                    } else {
                        callback.onFailure(body.getStatus());
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    callback.onFailure(-1); // network error
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(-1);
        }
    }

    /**
     * The verification code is sent in the request but is not part of the sign.
     */
    public void resetPassword(String email, String password, String code, final UserCallback callback) {
        String secretKey = "ph";

        if (!isValidEmail(email)) {
            callback.onFailure(1001);
            return;
        }

        String sign = md5(email + password + secretKey).toUpperCase();
        ForgotPasswordRequest request = new ForgotPasswordRequest(email, password, code, sign);
        userService.forgetPassword(request).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse body = response.body();
                if (body == null) {
                    callback.onFailure(-1);
                    return;
                }
                if (body.getStatus() == 1000) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(body.getStatus());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                callback.onFailure(-1); // network error
            }
        });
    }

    public User getCurrentUser() {
        return this.currentUser;
    }

    /**
     * saveMerged may return a different object from its argument, and that result becomes
     * currentUser. setChanged must come before notifyObservers, or Observable delivers nothing.
     */
    public void saveUser(User user) {
        Log.d("UserManager", "update: to " + user.nickName);
        if (user.nickName == null || user.nickName.isEmpty()) {
            user.nickName = generateDefaultNickname();
        }

        currentUser = user.saveMerged();

        CommentService.getInstance().syncLogin(user);

        setChanged();
        notifyObservers(UserManager.UpdateType.User);
    }

    /**
     * The answer holds the third-party profile. Server values win, but an empty photo URL or
     * nickname falls back to the answer, and birthday and origin always come from it.
     */
    public void loginWithThirdParty(final User answer, final UserCallback callback) {
        String iphone_id = DeviceUtil.getSubscriberIdOrNull(MyApplication.getInstance());
        String isImei = DeviceUtil.getDeviceImei(MyApplication.getInstance());
        ThirdLoginRequest request = new ThirdLoginRequest(answer.userId, iphone_id,
                DeviceUtil.getSerial(), isImei);

        userService.thirdLogin(request).enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                RegisterResponse loginResponse = response.body();
                if (loginResponse == null) {
                    callback.onFailure(-1);
                    return;
                }

                if (loginResponse.getStatus() == 1000) {
                    String imgUrl = loginResponse.getImageUrl();
                    String gender = "1".equals(loginResponse.getSex()) ? "Female" : "Male";

                    User user = new User();
                    user.userId = loginResponse.getUserId();
                    user.userName = loginResponse.getUserName();
                    user.birthday = answer.birthday;
                    user.userPhotoUrl = imgUrl == null || imgUrl.isEmpty() ? answer.userPhotoUrl : imgUrl;
                    user.gender = gender;
                    user.nickName = loginResponse.getNickName() == null || loginResponse.getNickName().isEmpty() ? answer.userName : loginResponse.getNickName();
                    user.origin = answer.origin;

                    user.displayName = loginResponse.getAccessToken();
                    user.city = loginResponse.getProvince();
                    Log.d("UserManager", "gameone login: city=" + user.city);
                    finishLogin(user, callback);
                } else {
                    callback.onFailure(loginResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                callback.onFailure(-1); // error network
            }
        });
    }

    /**
     * No local email check is done here, unlike registration and password reset, so any name is
     * sent to the server.
     */
    public void login(String name, String password, final UserCallback callback) {
        String secretKey = "ph";
        String sign = md5(name + password + secretKey).toUpperCase();

        LoginRequest request = new LoginRequest(name, password, sign);

        userService.login(request).enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                RegisterResponse loginResponse = response.body();
                if (loginResponse == null) {
                    callback.onFailure(-1);
                    return;
                }

                if (loginResponse.getStatus() == 1000) {
                    String imgUrl = loginResponse.getImageUrl();
                    String nickName = loginResponse.getNickName();
                    if (nickName == null || nickName.isEmpty()) {
                        nickName = generateDefaultNickname();
                    }
                    String birthday = loginResponse.getBirthDate();
                    // A date-time string with a midnight time has that suffix removed and keeps
                    // only its date part; a null or empty birthday becomes "".
                    if (birthday != null && !birthday.isEmpty())
                        birthday = birthday.replace(" 00:00:00", "");
                    else birthday = "";

                    User user = new User();
                    user.userId = loginResponse.getUserId();
                    user.userName = loginResponse.getUserName();
                    user.nickName = nickName;
                    user.birthday = birthday;
                    user.userPhotoUrl = imgUrl;

                    user.displayName = loginResponse.getAccessToken();
                    user.gender = "1".equals(loginResponse.getSex()) ? "Female" : "Male";
                    user.origin = "gameone";
                    user.city = loginResponse.getProvince();
                    Log.d("UserManager", "gameone login: city=" + user.city);
                    finishLogin(user, callback);
                } else {
                    callback.onFailure(loginResponse.getStatus());
                }

            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                callback.onFailure(-1); // error network
            }
        });
    }

    /**
     * Clears both the in-memory user and the cached session; the database row stays, so findUser
     * can still load it.
     */
    public void logout() {
        this.setCurrentUser(null);
        UserCache.getInstance().clearUser();

    }

    /**
     * Returns the cached logged-in flag, except when the cached client id has no stored user, in
     * which case the cache is cleared and false is returned.
     */
    public boolean restoreSession() {
        boolean loggedIn = UserCache.getInstance().isLoggedIn();

        if (loggedIn) {
            User user = findUser(UserCache.getInstance().getClientId());
            if (user == null) {
                UserCache.getInstance().clearUser();
                return false;
            }
            // Null gender, birthday and nickName become "", so code reading the restored user can
            // call string methods on them.
            user.displayName = UserCache.getInstance().getAccessToken();
            if (user.gender == null) user.gender = "";
            if (user.birthday == null) user.birthday = "";
            if (user.nickName == null) user.nickName = "";
            this.setCurrentUser(user);
        }

        return loggedIn;
    }

    public interface Listener {
    }

    /**
     * Passed to observers as the notification argument; saveUser sends User.
     */
    public enum UpdateType {
        Friend, User
    }
}
