/*
 * Renders a NavigationMapConfig into one HTML page that draws the screen tree as cards with
 * screenshot thumbnails, metadata badges and a full-size image overlay. generate writes the head
 * and styles, then the body, then closes body and html; generateHead leaves body open, so that
 * order must be kept. generateBody lays out the root cards and calls generateNode, which recurses
 * through each node's children and nests each subtree inside its parent's branch. Labels, metadata
 * and paths are escaped before insertion, while the two color strings go into the CSS exactly as
 * given.
 */
package dev.all4.theme.debug.runtime.navigation

/**
 * Holds no state, so each call builds a new string and concurrent calls do not interfere.
 */
object NavigationMapGenerator {

    /**
     * The two colors tint the h1 gradient, the root card background and the connector line. The
     * hover shadow uses a fixed rgba value and does not follow primaryColor. With
     * NavigationMapConfig() and no roots, the page still has its header, an empty nav-level, the
     * lightbox and the script.
     */
    fun generate(
        config: NavigationMapConfig,
        primaryColor: String = "#6750A4",
        secondaryColor: String = "#7F67BE",
    ): String =
        buildString {
            // The head ends with an open body tag, so the body markup appended next lands inside
            // it.
            appendLine(generateHead(config.title, primaryColor, secondaryColor))
            appendLine(generateBody(config))
            // These two lines close the body and html tags opened by generateHead.
            appendLine("</body>")
            appendLine("</html>")
        }

    /**
     * trimMargin strips each line up to and including the leading bar, so the HTML starts at
     * column zero. The title is HTML-escaped. primary and secondary are inserted into three
     * gradients and must be valid CSS colors.
     */
    private fun generateHead(
        title: String,
        primary: String,
        secondary: String,
    ): String =
        """
        |<!DOCTYPE html>
        |<html lang="en">
        |<head>
        |    <meta charset="UTF-8">
        |    <meta name="viewport" content="width=device-width, initial-scale=1.0">
        |    <title>${title.escapeHtml()}</title>
        |    <style>
        |        * { margin: 0; padding: 0; box-sizing: border-box; }
        |        body {
        |            font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
        |            background: #1a1a2e;
        |            color: #eee;
        |            min-height: 100vh;
        |            padding: 40px;
        |        }
        |        .header {
        |            text-align: center;
        |            margin-bottom: 40px;
        |        }
        |        h1 {
        |            font-size: 2.5em;
        |            background: linear-gradient(135deg, $primary 0%, $secondary 100%);
        |            -webkit-background-clip: text;
        |            -webkit-text-fill-color: transparent;
        |            background-clip: text;
        |            margin-bottom: 10px;
        |        }
        |        .subtitle { color: #888; font-size: 1.1em; }
        |
        |        .nav-container {
        |            display: flex;
        |            flex-direction: column;
        |            align-items: center;
        |            gap: 20px;
        |        }
        |
        |        .nav-level {
        |            display: flex;
        |            justify-content: center;
        |            gap: 30px;
        |            flex-wrap: wrap;
        |            width: 100%;
        |        }
        |
        |        .nav-node {
        |            background: #252542;
        |            border-radius: 16px;
        |            padding: 20px;
        |            min-width: 200px;
        |            max-width: 350px;
        |            text-align: center;
        |            transition: all 0.3s ease;
        |            cursor: pointer;
        |            position: relative;
        |        }
        |
        |        .nav-node:hover {
        |            transform: translateY(-5px);
        |            box-shadow: 0 15px 40px rgba(103, 80, 164, 0.4);
        |        }
        |
        |        .nav-node.root {
        |            background: linear-gradient(135deg, $primary 0%, $secondary 100%);
        |            min-width: 250px;
        |        }
        |
        |        .nav-node-label {
        |            font-size: 1.1em;
        |            font-weight: 600;
        |            margin-bottom: 10px;
        |        }
        |
        |        .nav-node-screenshot {
        |            width: 100%;
        |            border-radius: 8px;
        |            margin-top: 10px;
        |            opacity: 0.9;
        |            transition: opacity 0.3s;
        |        }
        |
        |        .nav-node:hover .nav-node-screenshot {
        |            opacity: 1;
        |        }
        |
        |        .nav-children {
        |            display: flex;
        |            flex-direction: column;
        |            align-items: center;
        |            gap: 15px;
        |            margin-top: 20px;
        |            padding-top: 20px;
        |            border-top: 2px dashed rgba(255,255,255,0.1);
        |        }
        |
        |        .nav-children-row {
        |            display: flex;
        |            justify-content: center;
        |            gap: 20px;
        |            flex-wrap: wrap;
        |        }
        |
        |        .nav-connector {
        |            width: 2px;
        |            height: 30px;
        |            background: linear-gradient(to bottom, $primary, transparent);
        |            margin: 0 auto;
        |        }
        |
        |        .nav-branch {
        |            display: flex;
        |            flex-direction: column;
        |            align-items: center;
        |        }
        |
        |        .nav-node.child {
        |            min-width: 150px;
        |            max-width: 250px;
        |            padding: 15px;
        |        }
        |
        |        .nav-node.child .nav-node-label {
        |            font-size: 0.95em;
        |        }
        |
        |        .metadata {
        |            font-size: 0.75em;
        |            color: #888;
        |            margin-top: 8px;
        |        }
        |
        |        .metadata-item {
        |            background: rgba(0,0,0,0.3);
        |            padding: 2px 8px;
        |            border-radius: 10px;
        |            display: inline-block;
        |            margin: 2px;
        |        }
        |
        |        /* Lightbox */
        |        .lightbox {
        |            display: none;
        |            position: fixed;
        |            top: 0;
        |            left: 0;
        |            width: 100%;
        |            height: 100%;
        |            background: rgba(0,0,0,0.95);
        |            z-index: 1000;
        |            justify-content: center;
        |            align-items: center;
        |            cursor: pointer;
        |        }
        |        .lightbox.active { display: flex; }
        |        .lightbox img {
        |            max-width: 90%;
        |            max-height: 90%;
        |            object-fit: contain;
        |            border-radius: 12px;
        |        }
        |        .lightbox-close {
        |            position: absolute;
        |            top: 20px;
        |            right: 30px;
        |            font-size: 40px;
        |            color: white;
        |            cursor: pointer;
        |        }
        |        .lightbox-label {
        |            position: absolute;
        |            bottom: 30px;
        |            left: 50%;
        |            transform: translateX(-50%);
        |            background: rgba(0,0,0,0.7);
        |            padding: 10px 25px;
        |            border-radius: 25px;
        |            font-size: 1.2em;
        |        }
        |
        |        @media (max-width: 768px) {
        |            .nav-level { flex-direction: column; align-items: center; }
        |            .nav-children-row { flex-direction: column; }
        |        }
        |    </style>
        |</head>
        |<body>
        """.trimMargin()

    /**
     * All root nodes share one nav-level row, which wraps and turns into a column below 768px. The
     * lightbox and script come after the tree but still inside body.
     */
    private fun generateBody(config: NavigationMapConfig): String =
        buildString {
            appendLine("    <div class=\"header\">")
            // The title is escaped again here because it appears both in the title tag and in the
            // visible heading.
            appendLine("        <h1>🗺️ ${config.title.escapeHtml()}</h1>")
            appendLine("        <p class=\"subtitle\">Click on any screen to view full size</p>")
            appendLine("    </div>")
            appendLine()
            appendLine("    <div class=\"nav-container\">")
            appendLine("        <div class=\"nav-level\">")

            // Roots render in list order, and each one gets the gradient root card through isRoot
            // = true.
            config.rootNodes.forEach { node ->
                appendLine(generateNode(node, config, isRoot = true))
            }

            appendLine("        </div>")
            appendLine("    </div>")
            appendLine()
            // A single overlay is shared by every card. The onclick handlers look up openLightbox
            // only when clicked, so defining it after the cards is enough.
            appendLine(generateLightbox())
            appendLine(generateScripts())
        }

    /**
     * Each node's markup is a branch div holding its card and, if present, a nested children
     * block. Recursion goes as deep as the tree. isRoot affects only this node, because children
     * are always rendered as child cards.
     */
    private fun generateNode(
        node: NavigationNode,
        config: NavigationMapConfig,
        isRoot: Boolean = false,
    ): String =
        buildString {
            // Only two card styles exist, so grandchildren and deeper nodes look the same as
            // direct children.
            val nodeClass = if (isRoot) "nav-node root" else "nav-node child"
            // The image path is base/theme/relative. For example, the defaults with screenshotPath
            // "home.png" give "screenshots/light/home.png". A null screenshotPath stays null,
            // which means no thumbnail is drawn.
            val screenshotPath =
                node.screenshotPath?.let {
                    "${config.screenshotsBasePath}/${config.theme}/$it"
                }

            // The branch wrapper is a column flex box that stacks the card above its connector and
            // subtree.
            appendLine("            <div class=\"nav-branch\">")
            // A node without a screenshot interpolates the null as the literal text null, which
            // openLightbox treats as "nothing to show". Values are JS-escaped first and
            // HTML-escaped second because the browser decodes the attribute before parsing it as
            // script. A label like O'Neil becomes O\&#39;Neil in the markup and reaches the script
            // as 'O\'Neil'.
            appendLine("                <div class=\"$nodeClass\" onclick=\"openLightbox('${screenshotPath?.escapeJsInAttribute()}', '${node.label.escapeJsInAttribute()}')\">")
            // The label is HTML-escaped for display. It also appears JS-escaped in the onclick
            // above and as the img alt below.
            appendLine("                    <div class=\"nav-node-label\">${node.label.escapeHtml()}</div>")

            // The thumbnail uses the same composed path that is passed to openLightbox.
            // loading="lazy" defers off-screen images on large trees.
            if (screenshotPath != null) {
                appendLine("                    <img class=\"nav-node-screenshot\" src=\"${screenshotPath.escapeHtml()}\" alt=\"${node.label.escapeHtml()}\" loading=\"lazy\">")
            }

            // Each metadata entry becomes a "key: value" badge in the map's iteration order. An
            // empty map emits no metadata div at all.
            if (node.metadata.isNotEmpty()) {
                appendLine("                    <div class=\"metadata\">")
                node.metadata.forEach { (key, value) ->
                    appendLine("                        <span class=\"metadata-item\">${key.escapeHtml()}: ${value.escapeHtml()}</span>")
                }
                appendLine("                    </div>")
            }

            // The card closes before the children are emitted. Child cards are therefore not
            // inside the parent's clickable div, and clicking a child opens only the child's
            // screenshot.
            appendLine("                </div>")

            // Leaf nodes get no connector or children container, so their branch ends right after
            // the card.
            if (node.children.isNotEmpty()) {
                appendLine("                <div class=\"nav-connector\"></div>")
                appendLine("                <div class=\"nav-children\">")
                appendLine("                    <div class=\"nav-children-row\">")

                // Children wrap in one row and become a column below 768px.
                node.children.forEach { child ->
                    appendLine(generateNode(child, config, isRoot = false))
                }

                appendLine("                    </div>")
                appendLine("                </div>")
            }

            // This closes the branch div opened at the start of generateNode and keeps the nesting
            // balanced for the parent's loop.
            appendLine("            </div>")
        }

    // Escapes text for HTML content and quoted attribute values.
    private fun String.escapeHtml(): String =
        replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")

    // Escapes text for a single-quoted JS string inside an HTML attribute.
    private fun String.escapeJsInAttribute(): String =
        replace("\\", "\\\\")
            .replace("'", "\\'")
            .escapeHtml()

    /**
     * The overlay starts hidden and empty. Its own onclick closes it, so a click anywhere on it,
     * including on the image or the × mark, dismisses it.
     */
    private fun generateLightbox(): String =
        """
        |<div class="lightbox" id="lightbox" onclick="closeLightbox()">
        |    <span class="lightbox-close">&times;</span>
        |    <img id="lightbox-img" src="" alt="Full size">
        |    <div class="lightbox-label" id="lightbox-label"></div>
        |</div>
        """.trimMargin()

    /**
     * openLightbox ignores an empty src and the literal 'null' that generateNode emits for nodes
     * without screenshots. Otherwise it stops the click, fills the image and label, and adds the
     * active class that switches the overlay to flex. The label is set through textContent, so it
     * shows as plain text. closeLightbox only removes that class and leaves the last image loaded.
     * The Escape key closes the overlay as well.
     */
    private fun generateScripts(): String =
        """
        |<script>
        |    function openLightbox(src, label) {
        |        if (!src || src === 'null') return;
        |        event.stopPropagation();
        |        document.getElementById('lightbox-img').src = src;
        |        document.getElementById('lightbox-label').textContent = label;
        |        document.getElementById('lightbox').classList.add('active');
        |    }
        |
        |    function closeLightbox() {
        |        document.getElementById('lightbox').classList.remove('active');
        |    }
        |
        |    document.addEventListener('keydown', (e) => {
        |        if (e.key === 'Escape') closeLightbox();
        |    });
        |</script>
        """.trimMargin()
}
