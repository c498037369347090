/*
 * Builds one HTML page that shows a set of screenshots both by theme and by screen. generate puts
 * the page together in a fixed order: the head with styles and the opening body tag, a header with
 * view buttons and one tab per theme, a container with one grid per theme plus a comparator
 * section, the lightbox overlay, and the script that switches between them. The parts are linked
 * only through shared class names, element ids and the theme id string, which the script reads
 * back from the markup. Image paths are relative, so the page expects folders named by theme id
 * next to it.
 */
package dev.all4.theme.debug.runtime.capture

/**
 * Generates HTML gallery reports for comparing screenshots across themes and screens.
 *
 * The generated HTML provides:
 * - Theme selector tabs for filtering by theme
 * - A comparator view showing each screen in all themes side by side
 * - Responsive grid layout
 * - Lightbox modal for full-size image viewing, with keyboard navigation
 */
object GalleryHtmlGenerator {

    /**
     * Generate HTML gallery content
     *
     * @param config Complete configuration defining themes and screens
     * @param primaryColor Primary color for the header and accents (default: #6750A4)
     * @param secondaryColor Secondary color for the header gradient (default: #7F67BE)
     * @return HTML string
     */
    fun generate(
        config: GalleryConfig,
        primaryColor: String = "#6750A4",
        secondaryColor: String = "#7F67BE"
    ): String {
        val themes = config.themes
        val screens = config.screens
        // Every screen is shot once per theme, so 5 screens and 3 themes give 15; if either list
        // is empty the total is 0.
        val totalScreenshots = screens.size * themes.size

        // A subtitle set in the config is used as is. Only when it is null is the count summary
        // built, e.g. "5 screens × 3 themes = 15 screenshots".
        val subtitle = config.subtitle ?: "${screens.size} screens × ${themes.size} themes = $totalScreenshots screenshots"

        return buildString {
            // The head ends by opening the body tag, which is why the body and html closing tags
            // are appended last here.
            appendLine(generateHead(config.title, primaryColor, secondaryColor))
            appendLine(generateHeader(config.title, subtitle, themes))
            appendLine(generateContainer(themes, screens))
            appendLine(generateLightbox())
            // The script comes after all markup, so the elements it looks up by id already exist
            // when it runs.
            appendLine(generateScripts())
            appendLine("</body>")
            appendLine("</html>")
        }
    }

    /**
     * The title and both colors are inserted into the markup exactly as given.
     */
    private fun generateHead(title: String, primary: String, secondary: String): String {
        // Both colors go straight into the CSS: the header gradient, the text of the active view
        // button and active tab, and the comparator title gradient. Theme views, the comparator
        // and the lightbox stay hidden until they carry the active class, which the script
        // toggles. trimIndent strips the shared leading spaces from the raw string.
        return """
<!DOCTYPE html>
<html lang="en">
<head>
    <meta charset="UTF-8">
    <meta name="viewport" content="width=device-width, initial-scale=1.0">
    <title>$title</title>
    <style>
        * { margin: 0; padding: 0; box-sizing: border-box; }
        body {
            font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
            background: #1a1a2e;
            color: #eee;
            min-height: 100vh;
        }
        .header {
            background: linear-gradient(135deg, $primary 0%, $secondary 100%);
            padding: 30px;
            text-align: center;
            position: sticky;
            top: 0;
            z-index: 100;
            box-shadow: 0 4px 20px rgba(0,0,0,0.3);
        }
        h1 { font-size: 2em; margin-bottom: 10px; }
        .subtitle { opacity: 0.9; margin-bottom: 20px; }
        .view-toggle {
            display: flex;
            justify-content: center;
            gap: 10px;
            margin-bottom: 15px;
        }
        .view-btn {
            padding: 10px 24px;
            border: 2px solid rgba(255,255,255,0.3);
            border-radius: 25px;
            background: transparent;
            color: white;
            font-size: 14px;
            cursor: pointer;
            transition: all 0.3s;
        }
        .view-btn:hover { background: rgba(255,255,255,0.1); }
        .view-btn.active {
            background: white;
            color: $primary;
            border-color: white;
        }
        .theme-tabs {
            display: flex;
            justify-content: center;
            gap: 8px;
            flex-wrap: wrap;
        }
        .theme-tab {
            padding: 8px 20px;
            border: none;
            border-radius: 20px;
            background: rgba(255,255,255,0.15);
            color: white;
            font-size: 13px;
            cursor: pointer;
            transition: all 0.3s;
        }
        .theme-tab:hover { background: rgba(255,255,255,0.25); }
        .theme-tab.active { background: white; color: $primary; }
        .container { max-width: 1800px; margin: 0 auto; padding: 30px; }

        /* Theme View */
        .theme-view { display: none; }
        .theme-view.active { display: block; }
        .theme-grid {
            display: grid;
            grid-template-columns: repeat(auto-fill, minmax(350px, 1fr));
            gap: 20px;
        }
        .screenshot-card {
            background: #252542;
            border-radius: 12px;
            overflow: hidden;
            transition: transform 0.3s, box-shadow 0.3s;
        }
        .screenshot-card:hover {
            transform: translateY(-5px);
            box-shadow: 0 10px 30px rgba(103, 80, 164, 0.3);
        }
        .screenshot-card img {
            width: 100%;
            height: auto;
            display: block;
            cursor: pointer;
        }
        .screenshot-card img:hover { opacity: 0.9; }
        .card-title {
            padding: 12px 16px;
            background: #1f1f3a;
            font-size: 14px;
            text-transform: capitalize;
        }

        /* Comparator View */
        .comparator-view { display: none; }
        .comparator-view.active { display: block; }
        .comparator-item {
            background: #252542;
            border-radius: 12px;
            margin-bottom: 30px;
            overflow: hidden;
        }
        .comparator-title {
            padding: 16px 20px;
            background: linear-gradient(135deg, $primary 0%, $secondary 100%);
            font-size: 18px;
            font-weight: 600;
            text-transform: capitalize;
        }
        .comparator-grid {
            display: grid;
            grid-template-columns: repeat(auto-fit, minmax(250px, 1fr));
            gap: 2px;
            background: #1a1a2e;
        }
        .comparator-cell {
            background: #252542;
            text-align: center;
        }
        .comparator-cell img {
            width: 100%;
            height: auto;
            display: block;
            cursor: pointer;
        }
        .comparator-cell img:hover { opacity: 0.9; }
        .cell-label {
            padding: 8px;
            font-size: 12px;
            background: #1f1f3a;
            color: #aaa;
        }

        /* Lightbox */
        .lightbox {
            display: none;
            position: fixed;
            top: 0;
            left: 0;
            width: 100%;
            height: 100%;
            background: rgba(0,0,0,0.95);
            z-index: 1000;
            justify-content: center;
            align-items: center;
            cursor: pointer;
        }
        .lightbox.active { display: flex; }
        .lightbox img {
            max-width: 95%;
            max-height: 95%;
            object-fit: contain;
            border-radius: 8px;
        }
        .lightbox-close {
            position: absolute;
            top: 20px;
            right: 30px;
            font-size: 40px;
            color: white;
            cursor: pointer;
        }

        @media (max-width: 1200px) {
            .comparator-grid { grid-template-columns: repeat(2, 1fr); }
        }
        @media (max-width: 600px) {
            .comparator-grid { grid-template-columns: 1fr; }
            .theme-grid { grid-template-columns: 1fr; }
        }
    </style>
</head>
<body>
""".trimIndent()
    }

    /**
     * The view buttons pass the literal strings 'theme' and 'comparator' that showView compares
     * against. The tab container id themeTabs is what showView hides while the comparator is
     * shown.
     */
    private fun generateHeader(title: String, subtitle: String, themes: List<ThemeVariant>): String {
        return buildString {
            appendLine("    <div class=\"header\">")
            appendLine("        <h1>🎨 $title</h1>")
            appendLine("        <p class=\"subtitle\">$subtitle</p>")
            appendLine("        <div class=\"view-toggle\">")
            appendLine("            <button class=\"view-btn active\" onclick=\"showView('theme')\">📁 View by Theme</button>")
            appendLine("            <button class=\"view-btn\" onclick=\"showView('comparator')\">🔄 Compare All Themes</button>")
            appendLine("        </div>")
            appendLine("        <div class=\"theme-tabs\" id=\"themeTabs\">")

            // Only index 0 gets the active class. This matches the first theme view marked active
            // in generateContainer, so tab and view agree when the page opens. With an empty theme
            // list no tab is active.
            themes.forEachIndexed { index, theme ->
                val activeClass = if (index == 0) "active" else ""
                // The theme id must stay the first single-quoted value in this onclick. showView
                // gets it back with a regex on this attribute to reopen the selected theme, and
                // showTheme prefixes it with theme- to find the view.
                appendLine("            <button class=\"theme-tab $activeClass\" onclick=\"showTheme('${theme.id}')\">${theme.displayName}</button>")
            }

            appendLine("        </div>")
            appendLine("    </div>")
        }
    }

    /**
     * Writes every image twice: once in its theme's grid and once in the comparator row for its
     * screen. Both use the same path, so each view points at the same file.
     */
    private fun generateContainer(themes: List<ThemeVariant>, screens: List<ScreenInfo>): String {
        return buildString {
            appendLine("    <div class=\"container\">")

            // Generate theme views
            themes.forEachIndexed { index, theme ->
                val activeClass = if (index == 0) "active" else ""
                // The id theme-<theme id> is the form that showTheme and showView build to find
                // this view, and index 0 starts visible.
                appendLine("        <div class=\"theme-view $activeClass\" id=\"theme-${theme.id}\">")
                appendLine("            <div class=\"theme-grid\">")

                for (screen in screens) {
                    // The path joins theme id, category and screen id, e.g. theme dark, category
                    // settings and screen profile give dark/settings/profile.png, relative to the
                    // page.
                    val imgPath = "${theme.id}/${screen.category}/${screen.id}.png"
                    appendLine("                <div class=\"screenshot-card\">")
                    // The browser resolves this.src to an absolute URL, and navigateLightbox
                    // compares against that same resolved form, so its index lookup finds the
                    // image. Lazy loading lets the browser defer images that are not on screen.
                    appendLine("                    <img src=\"$imgPath\" alt=\"${screen.displayName}\" onclick=\"openLightbox(this.src)\" loading=\"lazy\">")
                    appendLine("                    <div class=\"card-title\">${screen.displayName}</div>")
                    appendLine("                </div>")
                }

                appendLine("            </div>")
                appendLine("        </div>")
            }

            // Generate comparator view
            appendLine("        <div class=\"comparator-view\" id=\"comparator-view\">")

            // One comparator item per screen, in the order of the screens list.
            for (screen in screens) {
                appendLine("            <div class=\"comparator-item\">")
                appendLine("                <div class=\"comparator-title\">${screen.displayName}</div>")
                appendLine("                <div class=\"comparator-grid\">")

                // Cells follow the order of the theme list, so every row has the same column
                // order.
                for (theme in themes) {
                    val imgPath = "${theme.id}/${screen.category}/${screen.id}.png"
                    appendLine("                    <div class=\"comparator-cell\">")
                    appendLine("                        <img src=\"$imgPath\" alt=\"${screen.displayName} - ${theme.displayName}\" onclick=\"openLightbox(this.src)\" loading=\"lazy\">")
                    appendLine("                        <div class=\"cell-label\">${theme.displayName}</div>")
                    appendLine("                    </div>")
                }

                appendLine("                </div>")
                appendLine("            </div>")
            }

            appendLine("        </div>")
            appendLine("    </div>")
        }
    }

    private fun generateLightbox(): String {
        // A click anywhere on the overlay, including on the enlarged image, closes it, because the
        // handler sits on the outer div.
        return """<div class="lightbox" id="lightbox" onclick="closeLightbox()">
    <span class="lightbox-close">&times;</span>
    <img id="lightbox-img" src="" alt="Full size">
</div>"""
    }

    private fun generateScripts(): String {
        // showView clears every button and view, then shows either the comparator or the theme
        // whose tab is still active, falling back to the first theme view. navigateLightbox acts
        // only while the lightbox is open. It lists the images of the visible view in page order
        // and wraps around: with 5 images at index 0, ArrowLeft gives (0 - 1 + 5) % 5 = 4. Adding
        // the length keeps the remainder non-negative. If the shown image is not in the visible
        // list, the image stays as it is.
        return """<script>
    function showView(view) {
        document.querySelectorAll('.view-btn').forEach(b => b.classList.remove('active'));
        event.target.classList.add('active');

        document.querySelectorAll('.theme-view').forEach(v => v.classList.remove('active'));
        document.getElementById('comparator-view').classList.remove('active');
        document.getElementById('themeTabs').style.display = view === 'theme' ? 'flex' : 'none';

        if (view === 'theme') {
            const activeTab = document.querySelector('.theme-tab.active');
            if (activeTab) {
                const themeId = activeTab.getAttribute('onclick').match(/'([^']+)'/)[1];
                document.getElementById('theme-' + themeId).classList.add('active');
            } else {
                document.querySelector('.theme-view').classList.add('active');
            }
        } else {
            document.getElementById('comparator-view').classList.add('active');
        }
    }

    function showTheme(themeId) {
        document.querySelectorAll('.theme-tab').forEach(t => t.classList.remove('active'));
        event.target.classList.add('active');
        document.querySelectorAll('.theme-view').forEach(v => v.classList.remove('active'));
        document.getElementById('theme-' + themeId).classList.add('active');
    }

    function openLightbox(src) {
        event.stopPropagation();
        document.getElementById('lightbox-img').src = src;
        document.getElementById('lightbox').classList.add('active');
    }

    function closeLightbox() {
        document.getElementById('lightbox').classList.remove('active');
    }

    document.addEventListener('keydown', (e) => {
        if (e.key === 'Escape') closeLightbox();
        if (e.key === 'ArrowLeft') navigateLightbox(-1);
        if (e.key === 'ArrowRight') navigateLightbox(1);
    });

    function navigateLightbox(direction) {
        const lightbox = document.getElementById('lightbox');
        if (!lightbox.classList.contains('active')) return;

        const currentSrc = document.getElementById('lightbox-img').src;
        const images = Array.from(document.querySelectorAll('.theme-view.active img, .comparator-view.active img'));
        const currentIndex = images.findIndex(img => img.src === currentSrc);

        if (currentIndex !== -1) {
            const newIndex = (currentIndex + direction + images.length) % images.length;
            document.getElementById('lightbox-img').src = images[newIndex].src;
        }
    }
</script>"""
    }
}
