/*
 * Tests the navigation tree explorer without Android, using plain JUnit and unconfined coroutines
 * so that event collection and tree rebuilds run at once on the emitting thread. The tests cover a
 * static tree declared with setNavigation and exported as leaf paths, an ASCII tree and JSON. They
 * also cover back, forward and home moves kept in history and published on NavigationEventBus, and
 * refusal of bad or disabled paths when the explorer serves as a DebugNavigationConfig. A last
 * test covers a dynamic tree rebuilt whenever the flows behind it emit.
 */
package dev.all4.theme.debug

import dev.all4.theme.debug.runtime.bridge.DebugNavigationConfig
import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.navigation.NavigationEvent
import dev.all4.theme.debug.runtime.navigation.NavigationEventBus
import dev.all4.theme.debug.runtime.navigation.NavigationExport
import dev.all4.theme.debug.runtime.navigation.NavNodeData
import dev.all4.theme.debug.runtime.navigation.NavigationTreeExplorer
import dev.all4.theme.debug.runtime.navigation.connectDynamic
import dev.all4.theme.debug.runtime.navigation.setNavigation
import dev.all4.theme.debug.runtime.navigation.toAsciiTree
import dev.all4.theme.debug.runtime.navigation.toJson
import dev.all4.theme.debug.runtime.navigation.toPaths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationTest {
    /**
     * The fixture is seven nodes: home with feed (top, and the disabled new) and inbox, the
     * disabled lab, and settings. A path joins ids with "/".
     */
    private fun explorer() = NavigationTreeExplorer().apply {
        setNavigation {
            primary("home", "Home") {
                secondary("feed", "Feed") {
                    tertiary("top", "Top")
                    tertiary("new", "New", enabled = false)
                }
                secondary("inbox", "Inbox")
            }
            primary("lab", "Lab", enabled = false)
            primary("settings", "Settings")
        }
    }

    @Test
    fun staticTreeExports() {
        val nodes = explorer().nodes
        // Only leaves are listed, in declaration order, with disabled ones included, so "home" and
        // "home/feed" do not appear.
        assertEquals(listOf("home/feed/top", "home/feed/new", "home/inbox", "lab", "settings"), nodes.toPaths())
        assertEquals(
            """
            ├── Home
            │   ├── Feed
            │   │   ├── Top
            │   │   └── New (disabled)
            │   └── Inbox
            ├── Lab (disabled)
            └── Settings
            """.trimIndent() + "\n",
            nodes.toAsciiTree(),
        )
        val json = NavigationExport.toJson(nodes)
        assertTrue(json.contains("\"id\": \"top\"") && json.contains("\"enabled\": false"))
    }

    @Test
    fun explorerMovesKeepHistoryAndAnnounceEachMove() {
        val events = mutableListOf<NavigationEvent>()
        // The collector starts before the explorer is built, so it sees the TreeUpdated that
        // setNavigation emits. The 7 is the fixture's node count.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { NavigationEventBus.events.collect { events += it } }
        val explorer = explorer()

        assertTrue(explorer.navigate("home/feed/top"))
        assertTrue(explorer.navigate("settings"))
        assertTrue(explorer.back())
        // History is top then settings with the position back on top. canGoBack is false because
        // top was the first entry.
        var context = explorer.context
        assertEquals("home/feed/top", context.currentPath)
        assertEquals("Home > Feed > Top", context.breadcrumb)
        assertEquals(listOf(false, true), listOf(context.canGoBack, context.canGoForward))
        assertEquals("settings", context.forwardPath)
        // Hints show the available moves: forward to settings, and home to "home" since the
        // current path is not home.
        assertEquals(listOf("forward: settings", "home: home"), context.hints)
        // Primary nodes are numbered from 1 in declaration order. The current flag marks the
        // primary that holds the current path, and disabled lab still gets shortcut 2.
        assertEquals(listOf("1:Home:true:true", "2:Lab:false:false", "3:Settings:false:true"),
            context.primaryNodes.map { "${it.shortcut}:${it.label}:${it.isCurrent}:${it.isEnabled}" })
        assertEquals(listOf("feed", "inbox"), context.secondaryNodes.map { it.id })
        // Tertiary entries are the children of the current secondary, feed, where top is current
        // and the disabled new is not.
        assertEquals(listOf(true, false), context.tertiaryNodes.map { it.isCurrent })
        assertTrue(context.toJson().contains("\"breadcrumb\": \"Home > Feed > Top\""))

        assertTrue(explorer.forward())
        assertTrue(explorer.home())
        context = explorer.context
        assertEquals("home", context.currentPath)
        // Going home adds a new entry after settings and drops the forward path.
        assertEquals("settings", context.backPath)
        assertNull(context.forwardPath)
        // At "home" no secondary is selected, so its title is empty.
        assertEquals("", context.currentSecondaryTitle)
        // home returns false when the explorer is already at home, and no event is emitted for it.
        assertFalse(explorer.home())

        // Navigated carries the path and the primary, secondary and tertiary titles. For the
        // two-level "settings" path the secondary title is empty and the tertiary is null. Back
        // and Forward carry the source path first.
        assertEquals(
            listOf(
                NavigationEvent.TreeUpdated(7, 0),
                NavigationEvent.Navigated("home/feed/top", "Home", "Feed", "Top", 0),
                NavigationEvent.Navigated("settings", "Settings", "", null, 0),
                NavigationEvent.Back("settings", "home/feed/top", 0),
                NavigationEvent.Forward("home/feed/top", "settings", 0),
                NavigationEvent.Home("settings", 0),
            ),
            events.map { it.withoutTime() },
        )
        collector.cancel()
    }

    @Test
    fun badPathsAndDisabledNodesAreRefused() {
        val explorer = explorer()
        // the explorer serves as the debug controller's navigator and back handler
        val config = DebugNavigationConfig(
            navigator = explorer::navigate,
            backHandler = explorer::back,
            routeProvider = { emptyList() },
            stateProvider = { DebugResponse.State(explorer.currentPath, 0, false) },
            sidebarToggler = {},
        )
        // Back on an empty history returns false, and so does forward.
        assertFalse(runBlocking { config.backHandler() })
        assertFalse(explorer.forward())
        assertTrue(runBlocking { config.navigator("home/inbox") })
        // Each bad case is refused: an unknown id, a disabled leaf, a disabled primary, a missing
        // child, the empty string, and a segment past a leaf.
        for (bad in listOf("nope", "home/feed/new", "lab", "home/missing", "", "home/feed/top/deeper")) {
            assertFalse(bad, runBlocking { config.navigator(bad) })
        }
        assertEquals("home/inbox", explorer.context.currentPath)
        // Refused paths add no history, so home/inbox remains the only entry.
        assertFalse(explorer.context.canGoBack)
        // An explorer without a tree cannot go home.
        assertFalse(NavigationTreeExplorer().home())
    }

    @Test
    fun dynamicTreeUpdatesTheExplorerOnEachEmission() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val explorer = NavigationTreeExplorer()
        val animals = MutableStateFlow(listOf("cat"))
        val showBeta = MutableStateFlow(false)
        // The builder is rebuilt whenever one of its flows emits. primaryFrom makes one primary
        // per list item, here each with a tertiary child directly under it. primaryIf(false)
        // leaves "hidden" out, and secondaryIf follows the showBeta flow.
        explorer.connectDynamic(scope) {
            primaryFrom(animals) { NavNodeData(it, it.uppercase(), children = { tertiary("${it}_1", "Phase 1") }) }
            primaryIf(true, "tools", "Tools") {
                secondaryFrom(MutableStateFlow(listOf(1, 2))) { NavNodeData("t$it", "Tool $it") }
                secondaryIf(showBeta, "beta", "Beta")
            }
            primaryIf(false, "hidden", "Hidden")
        }
        // A tertiary placed directly under a primary gives a two-segment path such as cat/cat_1,
        // and beta is absent while showBeta is false.
        assertEquals(listOf("cat/cat_1", "tools/t1", "tools/t2"), explorer.nodes.toPaths())

        animals.value = listOf("cat", "dog")
        showBeta.value = true
        // On the unconfined scope both emissions rebuild the tree before this assert. New nodes
        // keep declaration order, with dog after cat and beta after the tools.
        assertEquals(listOf("cat/cat_1", "dog/dog_1", "tools/t1", "tools/t2", "tools/beta"), explorer.nodes.toPaths())
        assertTrue(explorer.navigate("dog/dog_1"))
        scope.cancel()
    }

    /**
     * Timestamps differ between runs, so every event's timestamp is set to 0 before the list is
     * compared.
     */
    private fun NavigationEvent.withoutTime(): NavigationEvent = when (this) {
        is NavigationEvent.Navigated -> copy(timestamp = 0)
        is NavigationEvent.Back -> copy(timestamp = 0)
        is NavigationEvent.Forward -> copy(timestamp = 0)
        is NavigationEvent.Home -> copy(timestamp = 0)
        is NavigationEvent.TreeUpdated -> copy(timestamp = 0)
    }
}
