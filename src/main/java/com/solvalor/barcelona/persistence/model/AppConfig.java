package com.solvalor.barcelona.persistence.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.keyvaluestore.KeyValueStoreConnection;
import com.welvotec.keyvaluestore.ReadOnlyTransaction;
import com.welvotec.keyvaluestore.ReadWriteTransaction;
import com.solvalor.barcelona.persistence.AbstractFromJSONFactory;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.FromJSONFactory;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration from the API: the base URIs of the other services, the SDK keys, the
 * ad settings and the main section. The last one fetched is stored; the static reads give it.
 */
public class AppConfig implements Serializable {

    public static final long serialVersionUID = 1L;

    private static final String APP_CONFIG_COLLECTION = "app_config";
    private static final String APP_CONFIG_KEY = "appConfiguration";
    private static final String SECTIONS_COLLECTION = "sections";

    private final ImmutableMap<String, URI> uris;
    /**
     * Values are a String, a boxed Number or Boolean, or JSON text, as valuesFromJSON builds them.
     */
    private final ImmutableMap<String, Object> keys;
    private final AdConfig adConfig;
    /**
     * An Optional rather than null, so getMainSection can pass it on directly.
     */
    private final Optional<Section> mainSection;

    public AppConfig(ImmutableMap<String, URI> uris, ImmutableMap<String, Object> keys, AdConfig adConfig, Optional<Section> mainSection) {
        this.uris = uris;
        this.keys = keys;
        this.adConfig = adConfig;
        this.mainSection = mainSection;
    }

    /**
     * @param name such as "list" (the lists service) or "images" (the image service)
     * @throws IllegalArgumentException when the config names no such URI
     */
    public URI getURI(String name) {
        URI uri = uris.get(name);
        if (uri == null) {
            throw new IllegalArgumentException("The app config has no URI named " + name);
        }
        return uri;
    }

    /**
     * SDK keys and other values by name, such as "youtube-api-key" or "comscore_c2".
     */
    public Map<String, Object> getKeys() {
        return keys;
    }

    /**
     * @return null when the config has no ad settings, and the app shows no ads
     */
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @Override
    public String toString() {
        // Only the key names are printed, so the values of the SDK keys stay out of logs.
        return "AppConfig{uris=" + uris + ", keys=" + keys.keySet() + ", adConfig=" + adConfig + ", mainSection=" + mainSection + '}';
    }

    /**
     * @return the stored config, or null before one was fetched
     */
    public static AppConfig readCachedAppConfig() {
        try {
            // Blocks the caller. A checked failure of the read is rethrown wrapped in a
            // RuntimeException; unchecked ones pass through as they are.
            return DatabaseManager.sharedInstance().getReadConnection().read(READ_APP_CONFIG);
        } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Fails when no config is stored.
     */
    public static ListenableFuture<AppConfig> readCachedAppConfigAsync() {
        // Unlike readCachedAppConfig, a missing config fails the future here instead of giving
        // null.
        return DatabaseManager.fetchCheckedObject(DatabaseManager.sharedInstance().getReadConnection(), APP_CONFIG_COLLECTION, APP_CONFIG_KEY, AppConfig.class);
    }

    /**
     * Reads the stored config, whatever the input; absent when none is stored.
     */
    public static <T> AsyncFunction<T, Optional<AppConfig>> asyncFunctionForFetchAppConfig() {
        return new AsyncFunction<T, Optional<AppConfig>>() {
            @Override
            public ListenableFuture<Optional<AppConfig>> apply(T input) {
                return DatabaseManager.sharedInstance().getReadConnection().asyncRead(new KeyValueStoreConnection.ReadBlock<Optional<AppConfig>>() {
                    @Override
                    public Optional<AppConfig> call(ReadOnlyTransaction transaction) throws Exception {
                        // A null from the read, meaning no config, becomes absent.
                        return Optional.fromNullable(READ_APP_CONFIG.call(transaction));
                    }
                });
            }
        };
    }

    /**
     * The stored config's main section; absent when no config is stored or it names none.
     */
    public static Optional<Section> getMainSection() {
        AppConfig appConfig = readCachedAppConfig();
        return appConfig == null ? Optional.<Section>absent() : appConfig.mainSection;
    }

    public static ListenableFuture<Optional<Section>> getMainSectionAsync() {
        return DatabaseManager.sharedInstance().getReadConnection().asyncRead(new KeyValueStoreConnection.ReadBlock<Optional<Section>>() {
            @Override
            public Optional<Section> call(ReadOnlyTransaction transaction) throws Exception {
                AppConfig appConfig = READ_APP_CONFIG.call(transaction);
                return appConfig == null ? Optional.<Section>absent() : appConfig.mainSection;
            }
        });
    }

    private static final KeyValueStoreConnection.ReadBlock<AppConfig> READ_APP_CONFIG = new KeyValueStoreConnection.ReadBlock<AppConfig>() {
        @Override
        public AppConfig call(ReadOnlyTransaction transaction) {
            Object appConfig = transaction.getObject(APP_CONFIG_COLLECTION, APP_CONFIG_KEY);
            // Anything else stored under the key reads as no config rather than failing.
            return appConfig instanceof AppConfig ? (AppConfig) appConfig : null;
        }
    };

    /**
     * Stores the config, and replaces the stored sections with the config's, listed in its
     * order.
     */
    public static final DatabaseManager.ReadWriteTransactionCallWithInput<AppConfigAndSections> SAVE_APP_CONFIG_AND_SECTIONS_TRANSACTION = new DatabaseManager.ReadWriteTransactionCallWithInput<AppConfigAndSections>() {
        @Override
        public void callInTransaction(ReadWriteTransaction transaction, AppConfigAndSections input) {
            transaction.putObject(APP_CONFIG_COLLECTION, APP_CONFIG_KEY, input.getAppConfig());

            // Sections missing from the new config are dropped; the list takes the config's
            // flattened order.
            transaction.removeAllObjectsInCollection(SECTIONS_COLLECTION);
            List<String> sectionKeys = new ArrayList<>();
            for (Section section : input.getSections()) {
                transaction.putObject(SECTIONS_COLLECTION, section.getKey(), section);
                sectionKeys.add(section.getKey());
            }
            transaction.setOrderedKeys(SECTIONS_COLLECTION, sectionKeys);
        }
    };

    /**
     * The values of a JSON object as Java values: text as String, numbers and booleans boxed,
     * anything else as its JSON text.
     */
    static ImmutableMap<String, Object> valuesFromJSON(JsonNode json) {
        ImmutableMap.Builder<String, Object> values = ImmutableMap.builder();
        Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            if (value.isTextual()) {
                values.put(field.getKey(), value.asText());
            } else if (value.isNumber()) {
                // numberValue keeps the JSON number's type: 5 gives an Integer, and 5.5 gives a
                // Double.
                values.put(field.getKey(), value.numberValue());
            } else if (value.isBoolean()) {
                values.put(field.getKey(), value.booleanValue());
            } else if (!value.isNull()) {
                // Objects and arrays are kept as text. For example, [1,2] gives "[1,2]".
                values.put(field.getKey(), value.toString());
            }
        }
        return values.build();
    }

    /**
     * Reads {"uris": {"list": "...", "images": "...", ...}, "keys": {...}, "ad_config": {...},
     * "main_section": {section}, "sections": [sections, with their "sections"]}. Every URI must
     * parse; "ad_config" and "main_section" may be left out.
     */
    public static FromJSONFactory<AppConfigAndSections> FROM_JSON_FACTORY = new AbstractFromJSONFactory<AppConfigAndSections>() {
        @Override
        public AppConfigAndSections createFromJSON(JsonNode json) {
            if (!json.path("uris").isObject()) {
                throw new IllegalArgumentException("Expected a \"uris\" object in the app config, found: " + json);
            }
            ImmutableMap.Builder<String, URI> uris = ImmutableMap.builder();
            // A number is also read through its text. A value that does not parse throws
            // IllegalArgumentException from URI.create and rejects the whole config.
            for (Map.Entry<String, Object> uri : valuesFromJSON(json.path("uris")).entrySet()) {
                uris.put(uri.getKey(), URI.create(uri.getValue().toString()));
            }

            // A non-object "ad_config" counts as none, but an object with bad fields throws.
            AdConfig adConfig = json.path("ad_config").isObject() ? AdConfig.FROM_JSON_FACTORY.createFromJSON(json.path("ad_config")) : null;
            Optional<Section> mainSection = json.path("main_section").isObject()
                    ? Optional.of(Section.createFromJSON(json.path("main_section"), Optional.<String>absent()))
                    : Optional.<Section>absent();
            ImmutableList<Section> sections = Section.createFlattenedListFromJSON(json.path("sections"), Optional.<String>absent());

            // A left-out "keys" gives an empty map, because a missing node has no fields.
            return new AppConfigAndSections(new AppConfig(uris.build(), valuesFromJSON(json.path("keys")), adConfig, mainSection), sections);
        }
    };
}
