package dev.all4.theme.debug.runtime.navigation

/**
 * Holds a navigation tree and moves through it by path: ids joined by "/", one to three levels,
 * as [NavigationExport.toPaths] gives them. Moves keep a back/forward history, and each move is
 * announced on [NavigationEventBus].
 */
class NavigationTreeExplorer {
    var nodes: List<NavNode> = emptyList()
        private set

    /** The path of the current node; empty before the first move. */
    var currentPath: String = ""
        private set

    private val backStack = ArrayDeque<String>()
    private val forwardStack = ArrayDeque<String>()

    fun setNavigationTree(nodes: List<NavNode>) {
        this.nodes = nodes
        NavigationEventBus.tryEmit(NavigationEvent.TreeUpdated(countNodes(nodes)))
    }

    /** Moves to [path]; an unknown or disabled node (or ancestor) refuses and changes nothing. */
    fun navigate(path: String): Boolean {
        val trail = resolve(path) ?: return false
        moveTo(path)
        NavigationEventBus.tryEmit(
            NavigationEvent.Navigated(
                path = path,
                primaryTitle = trail[0].title,
                secondaryTitle = trail.getOrNull(1)?.title.orEmpty(),
                tertiaryTitle = trail.getOrNull(2)?.title,
            ),
        )
        return true
    }

    fun back(): Boolean = step(backStack, forwardStack) { from, to -> NavigationEvent.Back(fromPath = from, toPath = to) }

    fun forward(): Boolean = step(forwardStack, backStack) { from, to -> NavigationEvent.Forward(fromPath = from, toPath = to) }

    /** Moves to the first enabled primary; false when there is none or it is already current. */
    fun home(): Boolean {
        val homePath = homePath() ?: return false
        if (homePath == currentPath) return false
        val from = currentPath
        moveTo(homePath)
        NavigationEventBus.tryEmit(NavigationEvent.Home(fromPath = from))
        return true
    }

    /** The current position, its history and the options at each level. */
    val context: NavigationContext
        get() {
            val trail = resolve(currentPath).orEmpty()
            val hints = buildList {
                backStack.lastOrNull()?.let { add("back: $it") }
                forwardStack.lastOrNull()?.let { add("forward: $it") }
                homePath()?.takeIf { it != currentPath }?.let { add("home: $it") }
            }
            return NavigationContext(
                currentPath = currentPath,
                breadcrumb = trail.joinToString(" > ") { it.title },
                canGoBack = backStack.isNotEmpty(),
                backPath = backStack.lastOrNull(),
                canGoForward = forwardStack.isNotEmpty(),
                forwardPath = forwardStack.lastOrNull(),
                hints = hints,
                currentPrimaryTitle = trail.getOrNull(0)?.title.orEmpty(),
                currentSecondaryTitle = trail.getOrNull(1)?.title.orEmpty(),
                currentTertiaryTitle = trail.getOrNull(2)?.title,
                primaryNodes = options(nodes, trail.getOrNull(0)),
                secondaryNodes = options(trail.getOrNull(0)?.children.orEmpty(), trail.getOrNull(1)),
                tertiaryNodes = options(trail.getOrNull(1)?.children.orEmpty(), trail.getOrNull(2)),
            )
        }

    /** Moves to the last path of [source], keeping the current one on [other]. */
    private fun step(
        source: ArrayDeque<String>,
        other: ArrayDeque<String>,
        event: (from: String, to: String) -> NavigationEvent,
    ): Boolean {
        val target = source.removeLastOrNull() ?: return false
        other.addLast(currentPath)
        NavigationEventBus.tryEmit(event(currentPath, target))
        currentPath = target
        return true
    }

    private fun moveTo(path: String) {
        if (currentPath.isNotEmpty()) backStack.addLast(currentPath)
        forwardStack.clear()
        currentPath = path
    }

    /** The nodes along [path] from the primary down, or null when one is missing or disabled. */
    private fun resolve(path: String): List<NavNode>? {
        val ids = path.split("/")
        if (ids.size > 3) return null
        var level = nodes
        return ids.map { id ->
            val node = level.firstOrNull { it.id == id && it.enabled } ?: return null
            level = node.children
            node
        }
    }

    private fun homePath(): String? = nodes.firstOrNull { it.enabled }?.id

    private fun options(level: List<NavNode>, current: NavNode?): List<NavOption> =
        level.mapIndexed { index, node ->
            NavOption(
                id = node.id,
                label = node.title,
                shortcut = "${index + 1}",
                isCurrent = node === current,
                isEnabled = node.enabled,
            )
        }

    private fun countNodes(level: List<NavNode>): Int = level.sumOf { 1 + countNodes(it.children) }
}
