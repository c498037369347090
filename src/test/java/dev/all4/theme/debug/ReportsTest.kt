/*
 * Tests three HTML report generators and the route capture helpers, all fed from plain config
 * objects. The first two tests share the two-theme, two-screen fixture below and check the
 * returned HTML by substring, building each image path from theme, category and screen id.
 * Occurrences are counted by splitting the page on a marker, which gives one more piece than there
 * are matches. The last test drives captureAllScreensReport with stub navigator and capturer
 * lambdas, so no device or delay is involved.
 */
package dev.all4.theme.debug

import dev.all4.theme.debug.runtime.capture.CaptureResult
import dev.all4.theme.debug.runtime.capture.GalleryConfig
import dev.all4.theme.debug.runtime.capture.GalleryHtmlGenerator
import dev.all4.theme.debug.runtime.capture.ScreenInfo
import dev.all4.theme.debug.runtime.capture.ThemeComparatorGenerator
import dev.all4.theme.debug.runtime.capture.ThemeComparisonConfig
import dev.all4.theme.debug.runtime.capture.ThemeVariant
import dev.all4.theme.debug.runtime.capture.captureAllScreens
import dev.all4.theme.debug.runtime.capture.captureAllScreensReport
import dev.all4.theme.debug.runtime.commands.RouteData
import dev.all4.theme.debug.runtime.navigation.NavigationMapConfig
import dev.all4.theme.debug.runtime.navigation.NavigationMapGenerator
import dev.all4.theme.debug.runtime.navigation.NavigationNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReportsTest {
    private val themes = listOf(ThemeVariant("light", "Light"), ThemeVariant("dark", "Dark"))
    /**
     * The first ScreenInfo argument is the screen id and the second its category, so screenshots
     * land at theme/category/id.png; the id "home_screen" also yields the alt text "Home screen".
     */
    private val screens = listOf(ScreenInfo("home_screen", "main") {}, ScreenInfo("settings", "prefs") {})

    @Test
    fun galleryPageHasATabPerThemeAndAnImagePerThemeAndScreen() {
        val html = GalleryHtmlGenerator.generate(GalleryConfig(themes = themes, screens = screens))
        assertTrue(html.contains("onclick=\"showTheme('light')\">Light</button>"))
        assertTrue(html.contains("onclick=\"showTheme('dark')\">Dark</button>"))
        assertTrue(html.contains("2 screens × 2 themes = 4 screenshots"))
        // Two themes times two screens gives these four paths, one for each pairing.
        for (path in listOf("light/main/home_screen.png", "dark/main/home_screen.png", "light/prefs/settings.png", "dark/prefs/settings.png")) {
            // once in the theme view, once in the comparator view
            assertEquals(path, 2, html.split("src=\"$path\"").size - 1)
        }
        assertTrue(html.contains("alt=\"Home screen\""))
    }

    @Test
    fun comparatorPageHasACellPerThemeUnderTheBasePath() {
        // With screenshotsBasePath "shots", every image source is prefixed as
        // shots/theme/category/id.png.
        val html = ThemeComparatorGenerator.generate(ThemeComparisonConfig(themes = themes, screens = screens, screenshotsBasePath = "shots"))
        assertTrue(html.contains("2 screens compared across 2 themes"))
        assertTrue(html.contains("src=\"shots/dark/prefs/settings.png\""))
        assertTrue(html.contains("src=\"shots/light/main/home_screen.png\""))
        // The filter button shows the category "prefs" capitalised as "Prefs".
        assertTrue(html.contains("onclick=\"filterCategory('prefs')\">Prefs</button>"))
        // Four theme cells, one for each of the 2 screens × 2 themes.
        assertEquals(4, html.split("<div class=\"theme-cell\">").size - 1)
        // an apostrophe in a display name stays inside its script string
        val named = ThemeComparatorGenerator.generate(ThemeComparisonConfig(themes = listOf(ThemeVariant("mono", "Ann's")), screens = listOf(ScreenInfo("cafe", "main", "Chef's pick") {})))
        // Both display names reach the JavaScript call with their apostrophe backslash-escaped.
        assertTrue(named.contains("onclick=\"openComparison('cafe', 'Chef\\'s pick', 'mono', 'Ann\\'s')\""))
    }

    @Test
    fun navigationMapNestsChildrenAndEscapesLabels() {
        val tree = NavigationNode(
            id = "home", label = "O'Neil \"Home\"", screenshotPath = "home.png",
            children = listOf(NavigationNode(id = "detail", label = "Detail", screenshotPath = "detail.png")),
        )
        // The theme "dark" puts every node image under screenshots/dark/.
        val html = NavigationMapGenerator.generate(NavigationMapConfig(title = "Map", rootNodes = listOf(tree), theme = "dark"))
        assertTrue(html.contains("src=\"screenshots/dark/home.png\""))
        assertTrue(html.contains("src=\"screenshots/dark/detail.png\""))
        // In element text the label is HTML-escaped, with ' as &#39; and " as &quot;.
        assertTrue(html.contains("<div class=\"nav-node-label\">O&#39;Neil &quot;Home&quot;</div>"))
        // Inside the script argument the apostrophe entity also gets a leading backslash.
        assertTrue(html.contains("'O\\&#39;Neil &quot;Home&quot;')"))
        // The root node comes before its children container, and the nested node gets the child
        // class.
        assertTrue(html.indexOf("class=\"nav-node root\"") < html.indexOf("class=\"nav-children\"") && html.contains("class=\"nav-node child\""))
    }

    @Test
    fun captureAllScreensReportsDisabledAndFailedRoutes() = runBlocking {
        // The sixth RouteData argument is the enabled flag, so "home/old" is the one disabled
        // route.
        val routes = listOf(
            RouteData("home/feed", "home", "Home", "feed", "Feed", true),
            RouteData("home/old", "home", "Home", "old", "Old", false),
            RouteData("lab/x.v2", "lab", "Lab", "x", "X", true),
        )
        val names = mutableListOf<String>()
        // The navigator refuses "lab/x.v2", so that route fails before capture and the capturer is
        // only reached for "home/feed".
        val report = captureAllScreensReport(
            routes = routes,
            navigator = { it != "lab/x.v2" },
            capturer = { names += it; CaptureResult(true, "/tmp/$it.png") },
            delayMs = 0,
            themeId = "dark mode",
            buildId = "run-7",
        )
        // Of 3 routes, 2 are enabled and 1 disabled; of the enabled ones, 1 is captured and 1
        // fails.
        assertEquals(listOf(3, 2, 1, 1, 1), with(report) { listOf(totalRoutes, enabledRoutes, disabledRoutes, capturedRoutes, failedRoutes) })
        assertEquals(listOf("home/old"), report.disabledRoutePaths)
        assertEquals(listOf("lab/x.v2"), report.failedRoutePaths)
        assertEquals(listOf("lab/x.v2: navigation_failed"), report.failures)
        // The capture name joins the category, route, tab, screen, theme and build parts with
        // "__". Slashes become "__" and dots and spaces become "_", so "x.v2" turns into "x_v2"
        // and "dark mode" into "dark_mode".
        assertEquals(listOf("category_screens__route_home__feed__tab_home__screen_feed__theme_dark_mode__build_run-7"), names)
        // The disabled route is not held at index 1, so that entry is the failed lab route, which
        // still gets a capture name.
        assertEquals("category_screens__route_lab__x_v2__tab_lab__screen_x__theme_dark_mode__build_run-7", report.entries[1].captureName)

        // Here every navigation succeeds and the capturer reports failure unless the name contains
        // "feed". The result is one entry for each enabled route, in route order.
        val results = captureAllScreens(routes, navigator = { true }, capturer = { CaptureResult(it.contains("feed"), errorMessage = "boom") }, delayMs = 0)
        assertEquals(listOf(true, false), results.map { it.success })
    }
}
