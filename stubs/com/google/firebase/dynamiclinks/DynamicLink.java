// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links): builds the
// long link from its parts and shortens it to https://<domain>/<hash of the long link>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DynamicLink {

    private DynamicLink() {
    }

    public static class Builder {

        private static final String ALPHABET =
                "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        private Uri link;
        private String domain;
        private AndroidParameters android;
        private IosParameters ios;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.android = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.ios = iosParameters;
            return this;
        }

        /** The short path is 8 base-62 digits of the SHA-256 of the long link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder longLink = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", String.valueOf(link));
            if (android != null) {
                longLink.appendQueryParameter("apn", android.packageName)
                        .appendQueryParameter("amv", String.valueOf(android.minimumVersion));
            }
            if (ios != null) {
                longLink.appendQueryParameter("ibi", ios.bundleId)
                        .appendQueryParameter("isi", ios.appStoreId)
                        .appendQueryParameter("imv", ios.minimumVersion);
            }
            StringBuilder path = new StringBuilder();
            try {
                // The short link is computed locally, so the same long link always gives the same
                // short link. Firebase asks its service for the short link.
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest(longLink.build().toString().getBytes(Charset.forName("UTF-8")));
                for (int i = 0; i < 8; i++) {
                    path.append(ALPHABET.charAt((hash[i] & 0xff) % ALPHABET.length()));
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            final ShortDynamicLink result = new ShortDynamicLink(Uri.parse("https://" + domain + "/" + path));
            final TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<ShortDynamicLink>();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The task always succeeds on the main thread. Firebase's task can fail, for
                    // example on a network error or an invalid domain.
                    source.setResult(result);
                }
            });
            return source.getTask();
        }
    }

    public static class AndroidParameters {

        private final String packageName;
        private final int minimumVersion;

        private AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {

            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static class IosParameters {

        private final String bundleId;
        private final String appStoreId;
        private final String minimumVersion;

        private IosParameters(String bundleId, String appStoreId, String minimumVersion) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {

            private final String bundleId;
            private String appStoreId;
            private String minimumVersion;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, minimumVersion);
            }
        }
    }
}
