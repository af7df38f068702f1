/*
 * Unit tests for the models' FromJSONFactory parsers, run on the plain JVM without Robolectric.
 * json() turns single quotes into double quotes so JSON can be written inline, and assertRejected
 * expects createFromJSON to throw IllegalArgumentException. The tests cover Content lists that
 * drop items they cannot parse, a Story that keeps the fields it can read but needs id, type and
 * headline, and an AppConfig that flattens nested sections and refuses unusable settings.
 */
package com.solvalor.barcelona.persistence.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.solvalor.barcelona.persistence.CollectionFactoryResult;
import com.solvalor.barcelona.persistence.FromJSONFactory;
import com.solvalor.barcelona.persistence.ParsedCollectionMetadata;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JSONFactoriesTest {

    private static JsonNode json(String text) throws Exception {
        // Every single quote becomes a double quote, so values in these tests cannot hold an
        // apostrophe.
        return new ObjectMapper().readTree(text.replace('\'', '"'));
    }

    private static void assertRejected(FromJSONFactory<?> factory, String text) throws Exception {
        try {
            factory.createFromJSON(json(text));
            // fail() throws AssertionError, which the catch below does not take, so an accepted
            // input fails the test.
            fail("Expected " + text + " to be rejected");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aListResponseLeavesOutItemsThatCannotBeParsed() throws Exception {
        // Of the four items, the gallery and the pointer are kept; the podcast and the item with
        // no id are left out.
        CollectionFactoryResult<Content, ParsedCollectionMetadata> result = Content.FROM_JSON_FACTORY.createCollectionFromJSON(json("{'content': ["
                + "{'_id': '1', 'type': 'gallery', 'headline': 'A'},"
                + "{'_id': '2', 'type': 'podcast', 'headline': 'B'},"
                + "{'type': 'story', 'headline': 'no id'},"
                + "{'_id': '4', 'type': 'pointer', 'headline': 'D'}]}"));

        List<Content> content = new ArrayList<>(result.getContent());
        assertEquals(2, content.size());
        assertTrue(content.get(0) instanceof Gallery);
        assertTrue(content.get(1) instanceof Pointer);
        // No count is given in the response, and the total reported equals the two items kept
        // rather than the four sent.
        assertEquals(2, result.getMetadata().getTotalCount());

        try {
            // A top-level array instead of an object with a content field fails the whole call
            // rather than giving an empty result.
            Content.FROM_JSON_FACTORY.createCollectionFromJSON(json("[{'_id': '1'}]"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aStoryKeepsWhatItCanReadAndNeedsItsIdAndHeadline() throws Exception {
        Story story = Story.FROM_JSON_FACTORY.createFromJSON(json("{'_id': '7', 'type': 'story', 'headline': 'H',"
                + "'published_on': 'yesterday', 'modified_on': '2022-04-18T09:15:00-04:00',"
                + "'categories': [{'path': '/Arts & Life/music/'}],"
                + "'featured_media': {'image': {'type': 'image', 'url': 'http://img/f.png'}},"
                + "'content_elements': ["
                + "{'type': 'text', 'content': '<p>one</p>'},"
                + "{'type': 'image', 'caption': 'no url'},"
                + "{'type': 'poll'},"
                + "{'type': 'gallery', 'elements': [{'type': 'image', 'url': 'http://img/g1.png'}, {'type': 'audio'}]}]}"));

        // The unreadable published_on value leaves the date absent rather than rejecting the
        // story.
        assertFalse(story.getPublishedOn().isPresent());
        // The parsed modified_on keeps its own offset as its zone instead of being converted.
        assertEquals("-04:00", story.getModifiedOn().get().getZone().getID());
        assertFalse(story.getTags().isPresent());
        // Of the four content elements, the image with no url and the poll are dropped, leaving
        // the text and the gallery.
        assertEquals(2, story.getContentElements().size());
        List<String> media = new ArrayList<>();
        // The cast to ImageContentElement would throw for the gallery's audio element, so all
        // media here are images: the featured image first, then the gallery image.
        for (MediaContentElement element : story.getAllMedia()) {
            media.add(((ImageContentElement) element).getUrl().toString());
        }
        assertEquals(ImmutableList.of("http://img/f.png", "http://img/g1.png"), media);
        // The category path splits on slashes, so component 0 is "Arts & Life", canonicalized to
        // "arts-life", component 1 is "music", and component 2 does not exist.
        assertEquals(Optional.of("arts-life"), Category.getCanonicalizedBackgroundColorName(story.getMainCategory(), 0));
        assertEquals(Optional.of("music"), Category.getCategoryPathComponentName(story.getMainCategory(), 1));
        assertFalse(Category.getCategoryPathComponentName(story.getMainCategory(), 2).isPresent());

        // A missing id, a null headline and a missing type each reject the story.
        assertRejected(Story.FROM_JSON_FACTORY, "{'type': 'story', 'headline': 'H'}");
        assertRejected(Story.FROM_JSON_FACTORY, "{'_id': '7', 'type': 'story', 'headline': null}");
        assertRejected(Story.FROM_JSON_FACTORY, "{'_id': '7', 'headline': 'H'}");
    }

    @Test
    public void theAppConfigFlattensSectionsAndRejectsUnusableSettings() throws Exception {
        // The main_section is not among the parsed sections, and the section without an id is
        // dropped.
        AppConfigAndSections parsed = AppConfig.FROM_JSON_FACTORY.createFromJSON(json("{'uris': {'list': 'http://h/lists'},"
                + "'keys': {'youtube-api-key': 'k', 'count': 3},"
                + "'main_section': {'_id': 'top', 'title': 'Top', 'list_id': 'top'},"
                + "'sections': [{'_id': 'news', 'title': 'News', 'sections': [{'_id': 'local', 'title': 'Local'}]},"
                + "{'title': 'no id'}, {'_id': 'sports', 'title': 'Sports'}]}"));

        List<String> sections = new ArrayList<>();
        for (Section section : parsed.getSections()) {
            sections.add(section.getTitle() + "<" + section.getParentSectionTitle().or(""));
        }
        // Each entry is title, then "<", then parent title: the nested Local section follows its
        // parent News, while top-level sections have no parent.
        assertEquals(ImmutableList.of("News<", "Local<News", "Sports<"), sections);
        // Key values keep their JSON type, so the count stays the integer 3 rather than a string.
        assertEquals(3, parsed.getAppConfig().getKeys().get("count"));
        assertEquals(null, parsed.getAppConfig().getAdConfig());
        try {
            // Asking for a URI name the config does not define throws instead of returning null.
            parsed.getAppConfig().getURI("images");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // A config with no uris is rejected, as is one whose ad_config has a story_frequency of 0.
        assertRejected(AppConfig.FROM_JSON_FACTORY, "{'sections': []}");
        assertRejected(AppConfig.FROM_JSON_FACTORY, "{'uris': {'list': 'http://h/lists'}, 'ad_config': {'story_frequency': 0, 'story_frequency_max': 2}}");
        assertRejected(YouTubeVideo.FROM_JSON_FACTORY, "{'origin_id': 'bc-1'}");
    }
}
