/*
 * Collects ad targeting values for one ad slot and turns them into a Rhino JavaScript object for
 * AdLogic. makeIndex and makeStory are the public ways to build a populated instance. Both read
 * the property short name from PropertyManager and the environment from BarcelonaTweaks when they
 * run. getNativeDictionary then copies the fields into a NativeObject. Optional values, and an
 * environment value for non-production builds, become keys only when they are present.
 */
package com.solvalor.barcelona.ads;

import com.google.common.base.Optional;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.tweaks.BarcelonaTweaks;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * Ad targeting/input information to be passed to AdLogic
 */
public final class AdInput {

    /**
     * The lowercased name becomes the "page" value, e.g. STORY gives "story".
     */
    private enum Page {
        INDEX,
        TAG_INDEX,
        STORY
    }

    public Optional<AdPathParams> getAdPathParams() {
        return adPathParams;
    }

    public enum TweakAdEnvironment {
        PRODUCTION,
        QA,
        STAGING,
        WELVOTEC;

        /**
         * Lowercased enum name sent to AdLogic, such as "qa" or "welvotec".
         */
        public String adLogicValue() {
            if (this == PRODUCTION) {
                // production sends no environment value
                return null;
            } else {
                // The enum does not override toString, so this is the lowercased constant name,
                // e.g. STAGING gives "staging".
                return this.toString().toLowerCase();
            }
        }
    }

    /**
     * propertyAbbreviation holds the property short name looked up by the factories.
     */
    private String propertyAbbreviation, networkId, siteId;
    private String[] categories, tags;
    private AdSlot slot;
    private Page page;
    private Optional<String> storyId;
    private Optional<String> authorName;
    private TweakAdEnvironment environment;

    private Optional<AdPathParams> adPathParams;

    /**
     * The arrays are stored by reference, so later changes a caller makes to them show up in
     * getNativeDictionary.
     */
    private AdInput(String propertyShortName, AdSlot slot, String networkId, String siteId, String[] categories, Page page, String[] tags, Optional<String> storyId, Optional<String> authorName, TweakAdEnvironment environment, Optional<AdPathParams> adPathParams) {
        this.propertyAbbreviation = propertyShortName;
        this.slot = slot;
        this.networkId = networkId;
        this.siteId = siteId;
        this.categories = categories;
        this.page = page;
        this.tags = tags;
        this.storyId = storyId;
        this.authorName = authorName;
        this.environment = environment;
        this.adPathParams = adPathParams;
    }

    /**
     * Index pages carry no tags, story ID or author. Categories come from the path params when
     * present, otherwise an empty array.
     */
    public static AdInput makeIndex(String networkId, String siteId, AdSlot slot, Optional<AdPathParams> pathParams) {
        String[] emptyArray = new String[0];
        return new AdInput(
                PropertyManager.sharedInstance().lookUpKey(StringRef.PROPERTY_SHORT_NAME),
                slot,
                networkId,
                siteId,
                pathParams.isPresent() ? pathParams.get().getCategories() : emptyArray,
                Page.INDEX,
                new String[]{},
                Optional.<String>absent(),
                Optional.<String>absent(),
                BarcelonaTweaks.getAdEnvironment(),
                pathParams
        );
    }

    /**
     * Optional.of rejects null, so articleId must be non-null or this throws NullPointerException.
     */
    public static AdInput makeStory(String networkId, String siteId, AdSlot slot, String[] categories, String[] tags, String articleId, Optional<String> authorName, Optional<AdPathParams> pathParams) {
        return new AdInput(
                PropertyManager.sharedInstance().lookUpKey(StringRef.PROPERTY_SHORT_NAME),
                slot,
                networkId,
                siteId,
                categories,
                Page.STORY,
                tags,
                Optional.of(articleId),
                authorName,
                BarcelonaTweaks.getAdEnvironment(),
                pathParams
        );
    }

    public static AdInput makeInterstitial() {
        return null;
    }

    /**
     * Key names matter to the script: note the capitalised "networkID", "siteID" and "storyID".
     */
    public NativeObject getNativeDictionary(Context rhinoContext, ScriptableObject rhinoScope) {
        NativeObject obj = (NativeObject)rhinoContext.newObject(rhinoScope);
        obj.put("propertyAbbreviation", obj, this.propertyAbbreviation);
        obj.put("slot", obj, this.slot.jsNativeDictionaryRepresentation());
        obj.put("page", obj, this.page.toString().toLowerCase());
        obj.put("networkID", obj, this.networkId);
        obj.put("siteID", obj, this.siteId);

        // newArray takes an Object[], so the categories are copied into a new one. The script
        // never gets the field's own array.
        Object[] categoriesArrayInput = new Object[this.categories.length];
        System.arraycopy(this.categories, 0, categoriesArrayInput, 0, this.categories.length);

        obj.put("categories", obj, rhinoContext.newArray(rhinoScope, categoriesArrayInput));

        Object[] tagsArrayInput = new Object[this.tags.length];
        System.arraycopy(this.tags, 0, tagsArrayInput, 0, this.tags.length);

        obj.put("tags", obj, rhinoContext.newArray(obj, tagsArrayInput));
        // Only story inputs have a story ID, so index inputs omit this key.
        if (this.storyId.isPresent()) {
            obj.put("storyID", obj, this.storyId.get());
        }

        if (this.authorName.isPresent()) {
            obj.put("authorName", obj, this.authorName.get());
        }

        // PRODUCTION maps to null, so production inputs send no "environment" key, while QA sends
        // "qa".
        if (this.environment.adLogicValue() != null) {
            obj.put("environment", obj, this.environment.adLogicValue());
        }

        return obj;
    }
}
