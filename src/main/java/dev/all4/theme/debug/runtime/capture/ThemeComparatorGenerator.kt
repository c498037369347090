/*
 * Builds one self-contained HTML page that shows every configured screen as a card, with one
 * screenshot cell per theme, plus category filter buttons and a full-size lightbox viewer.
 * `generate` joins the fragments in document order. `generateHead` leaves `<body>` open, and
 * `generate` writes the closing tags last, so the fragments only form valid markup when joined in
 * that sequence. The inline script reads the rendered cards back at DOMContentLoaded to build its
 * lookup, so its selectors depend on the class names that `generateComparisons` emits. Each
 * screenshot is expected at basePath/themeId/category/screenId.png.
 */
package dev.all4.theme.debug.runtime.capture

/**
 * THEME COMPARATOR GENERATOR
 *
 * Generates HTML comparison viewer for theme screenshots.
 * Shows screens in a grid with all themes side by side.
 */
object ThemeComparatorGenerator {

    /**
     * Returns the whole page as one string. `primaryColor` and `secondaryColor` become the
     * `--primary` and `--secondary` CSS variables, which drive the header gradients, active filter
     * buttons and hover borders.
     */
    fun generate(
        config: ThemeComparisonConfig,
        primaryColor: String = "#6750A4",
        secondaryColor: String = "#7F67BE"
    ): String {
        // The default subtitle counts the config lists. For example, 4 screens and 3 themes give
        // "4 screens compared across 3 themes".
        val subtitle = config.subtitle ?: "${config.screens.size} screens compared across ${config.themes.size} themes"

        // Fragment order matters. The head opens `<body>`, the cards must exist before the
        // lightbox overlay, and only the two final lines close `<body>` and `<html>`.
        return buildString {
            // The theme count sets the grid column count, so 3 themes give `repeat(3, 1fr)` and
            // each card shows all themes in one row. The media queries later reduce this to 2
            // columns below 1200px and to 1 column below 768px.
            appendLine(generateHead(config.title, primaryColor, secondaryColor, config.themes.size))
            appendLine(generateHeader(config.title, subtitle))
            appendLine(generateFilters(config.screens))
            appendLine(generateComparisons(config))
            appendLine(generateLightbox())
            // The script is appended after all markup. Its functions become globals that the
            // inline `onclick` handlers in the cards, filters and lightbox call by name.
            appendLine(generateScripts())
            appendLine("</body>")
            appendLine("</html>")
        }
    }

    /**
     * Title and colours are interpolated as-is into the template. The filter bar is sticky at
     * `top: 120px` so it sits just under the sticky header at `top: 0`. If the header padding or
     * font size changes, that offset must change with it.
     */
    private fun generateHead(title: String, primary: String, secondary: String, themeCount: Int): String = """
<!DOCTYPE html>
<html lang="en">
<head>
    <meta charset="UTF-8">
    <meta name="viewport" content="width=device-width, initial-scale=1.0">
    <title>$title</title>
    <style>
        :root {
            --primary: $primary;
            --secondary: $secondary;
            --bg-dark: #0f0f1a;
            --bg-card: #1a1a2e;
            --bg-elevated: #252542;
            --text-primary: #ffffff;
            --text-secondary: #888899;
            --border-subtle: rgba(255,255,255,0.1);
        }

        * { margin: 0; padding: 0; box-sizing: border-box; }

        body {
            font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
            background: var(--bg-dark);
            color: var(--text-primary);
            min-height: 100vh;
        }

        .header {
            background: linear-gradient(135deg, var(--primary) 0%, var(--secondary) 100%);
            padding: 40px 30px; text-align: center; position: sticky; top: 0; z-index: 100; box-shadow: 0 4px 30px rgba(0,0,0,0.4);
        }

        h1 { font-size: 2.2em; margin-bottom: 8px; font-weight: 700; }
        .subtitle { opacity: 0.9; font-size: 1.1em; }

        .filters {
            background: var(--bg-card); padding: 20px 30px; display: flex; justify-content: center; gap: 10px; flex-wrap: wrap; border-bottom: 1px solid var(--border-subtle); position: sticky; top: 120px; z-index: 99;
        }

        .filter-btn {
            padding: 8px 18px; border: 1px solid var(--border-subtle); border-radius: 20px; background: transparent; color: var(--text-secondary); font-size: 13px; cursor: pointer; transition: all 0.2s;
        }

        .filter-btn:hover { border-color: var(--primary); color: var(--text-primary); }
        .filter-btn.active { background: var(--primary); border-color: var(--primary); color: white; }

        .container { max-width: 1800px; margin: 0 auto; padding: 30px; }

        .comparison-card { background: var(--bg-card); border-radius: 16px; margin-bottom: 40px; overflow: hidden; box-shadow: 0 4px 20px rgba(0,0,0,0.2); }

        .comparison-header { padding: 20px 25px; background: linear-gradient(135deg, var(--primary) 0%, var(--secondary) 100%); display: flex; justify-content: space-between; align-items: center; }

        .comparison-title { font-size: 1.3em; font-weight: 600; }
        .comparison-category { background: rgba(255,255,255,0.2); padding: 4px 12px; border-radius: 12px; font-size: 0.85em; }

        .comparison-grid { display: grid; grid-template-columns: repeat($themeCount, 1fr); gap: 1px; background: var(--border-subtle); }

        .theme-cell { background: var(--bg-elevated); padding: 0; display: flex; flex-direction: column; }

        .theme-label { padding: 12px 16px; background: var(--bg-card); font-size: 0.9em; font-weight: 500; text-align: center; border-bottom: 1px solid var(--border-subtle); }

        .theme-screenshot { flex: 1; display: flex; align-items: center; justify-content: center; padding: 15px; min-height: 200px; }

        .theme-screenshot img { max-width: 100%; max-height: 400px; object-fit: contain; border-radius: 8px; cursor: pointer; transition: transform 0.2s, box-shadow 0.2s; }

        .theme-screenshot img:hover { transform: scale(1.02); box-shadow: 0 8px 30px rgba(103, 80, 164, 0.3); }

        .lightbox { display: none; position: fixed; top: 0; left: 0; width: 100%; height: 100%; background: rgba(0,0,0,0.95); z-index: 1000; justify-content: center; align-items: center; cursor: pointer; }
        .lightbox.active { display: flex; }
        .lightbox-content { display: flex; gap: 20px; max-width: 95%; max-height: 90%; align-items: center; }
        .lightbox-main { max-width: 70%; max-height: 90vh; object-fit: contain; border-radius: 12px; }
        .lightbox-sidebar { display: flex; flex-direction: column; gap: 10px; max-height: 90vh; overflow-y: auto; }
        .lightbox-thumb { width: 150px; border-radius: 8px; cursor: pointer; opacity: 0.6; transition: opacity 0.2s, transform 0.2s; }
        .lightbox-thumb:hover, .lightbox-thumb.active { opacity: 1; transform: scale(1.05); }
        .lightbox-close { position: absolute; top: 20px; right: 30px; font-size: 40px; color: white; cursor: pointer; }
        .lightbox-info { position: absolute; bottom: 30px; left: 50%; transform: translateX(-50%); background: rgba(0,0,0,0.7); padding: 12px 30px; border-radius: 25px; text-align: center; }
        .lightbox-screen-name { font-size: 1.2em; font-weight: 600; }
        .lightbox-theme-name { font-size: 0.9em; color: var(--text-secondary); margin-top: 4px; }

        @media (max-width: 1200px) { .comparison-grid { grid-template-columns: repeat(2, 1fr); } }
        @media (max-width: 768px) { .comparison-grid { grid-template-columns: 1fr; } .lightbox-content { flex-direction: column; } .lightbox-sidebar { flex-direction: row; max-width: 100%; } .lightbox-main { max-width: 100%; } }
    </style>
</head>
<body>
""".trimIndent()

    /**
     * `trimIndent` removes the shared four-space margin, so this fragment starts at column zero
     * like the head.
     */
    private fun generateHeader(title: String, subtitle: String): String = """
    <div class="header">
        <h1>🔄 $title</h1>
        <p class="subtitle">$subtitle</p>
    </div>
""".trimIndent()

    private fun generateFilters(screens: List<ScreenInfo>): String = buildString {
        // `distinct` keeps the order in which each category first appears, so the buttons follow
        // the order of the screens list.
        val categories = screens.map { it.category }.distinct()
        appendLine("    <div class=\"filters\">")
        // The "All" button starts active and passes `'all'`, which `filterCategory` treats as
        // showing every card.
        appendLine("        <button class=\"filter-btn active\" onclick=\"filterCategory('all')\">All</button>")
        categories.forEach { cat ->
            val displayCat = cat.replaceFirstChar { it.uppercase() }
            // The raw category is passed to the handler because `filterCategory` compares it with
            // each card's `data-category` by exact equality. Only the visible label is
            // capitalised, for example "player" becomes "Player".
            appendLine("        <button class=\"filter-btn\" onclick=\"filterCategory('$cat')\">$displayCat</button>")
        }
        appendLine("    </div>")
    }

    /**
     * Screens form the outer loop and themes the inner one. Within each card the cells therefore
     * follow the `config.themes` order, and the script uses that order as the theme index.
     */
    private fun generateComparisons(config: ThemeComparisonConfig): String = buildString {
        appendLine("    <div class=\"container\">")

        config.screens.forEach { screen ->
            appendLine("        <div class=\"comparison-card\" data-category=\"${screen.category}\">")
            appendLine("            <div class=\"comparison-header\">")
            appendLine("                <span class=\"comparison-title\">${screen.displayName}</span>")
            appendLine("                <span class=\"comparison-category\">${screen.category}</span>")
            appendLine("            </div>")
            appendLine("            <div class=\"comparison-grid\">")

            config.themes.forEach { theme ->
                val imgPath = "${config.screenshotsBasePath}/${theme.id}/${screen.category}/${screen.id}.png"
                appendLine("                <div class=\"theme-cell\">")
                appendLine("                    <div class=\"theme-label\">${theme.displayName}</div>")
                appendLine("                    <div class=\"theme-screenshot\">")
                // `screen.id` must stay the first quoted argument. The page script recovers it by
                // matching the first single-quoted value in this handler's source text. Display
                // names go through `escapeJsString` so quotes cannot end the argument early.
                // `loading="lazy"` defers fetching images that are off screen.
                appendLine("                        <img src=\"$imgPath\" alt=\"${screen.displayName} - ${theme.displayName}\" onclick=\"openComparison('${screen.id}', '${screen.displayName.escapeJsString()}', '${theme.id}', '${theme.displayName.escapeJsString()}')\" loading=\"lazy\">")
                appendLine("                    </div>")
                appendLine("                </div>")
            }

            appendLine("            </div>")
            appendLine("        </div>")
        }

        appendLine("    </div>")
    }

    // Escapes text for a single-quoted JS string, so an apostrophe in a name keeps the handler valid.
    private fun String.escapeJsString(): String = replace("\\", "\\\\").replace("'", "\\'")

    /**
     * Clicking the backdrop or the × closes the overlay. The content wrapper stops propagation, so
     * clicks on the main image or the thumbnails keep it open. `openComparison` fills the sidebar
     * and the info labels.
     */
    private fun generateLightbox(): String = """
<div class="lightbox" id="lightbox" onclick="closeLightbox(event)">
    <span class="lightbox-close" onclick="closeLightbox(event)">&times;</span>
    <div class="lightbox-content" onclick="event.stopPropagation()">
        <img class="lightbox-main" id="lightbox-main" src="" alt="Full size">
        <div class="lightbox-sidebar" id="lightbox-sidebar"></div>
    </div>
    <div class="lightbox-info">
        <div class="lightbox-screen-name" id="lightbox-screen"></div>
        <div class="lightbox-theme-name" id="lightbox-theme"></div>
    </div>
</div>""".trimIndent()

    /**
     * On load, `screensData` maps each screen id to its title, category and themes. Each theme
     * pairs its label text with the image's resolved `src`, in cell order. `openComparison` finds
     * the clicked theme by display name and falls back to the first theme's image if no name
     * matches. `selectTheme` swaps the main image and moves the active class between thumbnails.
     * The arrow keys wrap with modulo: with 3 themes and index 0 active, ArrowLeft selects (0 - 1
     * + 3) % 3 = 2. Escape closes the overlay and clears `currentScreenId`, so that keypress does
     * not navigate.
     */
    private fun generateScripts(): String = """
<script>
    let currentScreenId = null;
    let screensData = {};
    document.addEventListener('DOMContentLoaded', () => {
        document.querySelectorAll('.comparison-card').forEach(card => {
            const screenName = card.querySelector('.comparison-title').textContent;
            const category = card.dataset.category;
            const themes = [];
            card.querySelectorAll('.theme-cell').forEach(cell => {
                const themeName = cell.querySelector('.theme-label').textContent;
                const img = cell.querySelector('img');
                themes.push({ name: themeName, src: img.src });
            });
            const screenId = card.querySelector('img').onclick.toString().match(/'([^']+)'/)[1];
            screensData[screenId] = { name: screenName, category, themes };
        });
    });
    function filterCategory(category) {
        document.querySelectorAll('.filter-btn').forEach(btn => btn.classList.remove('active'));
        event.target.classList.add('active');
        document.querySelectorAll('.comparison-card').forEach(card => {
            card.style.display = (category === 'all' || card.dataset.category === category) ? 'block' : 'none';
        });
    }
    function openComparison(screenId, screenName, themeId, themeName) {
        currentScreenId = screenId;
        const data = screensData[screenId];
        if (!data) return;
        const themeIndex = data.themes.findIndex(t => t.name === themeName);
        const currentTheme = data.themes[themeIndex] || data.themes[0];
        document.getElementById('lightbox-main').src = currentTheme.src;
        document.getElementById('lightbox-screen').textContent = screenName;
        document.getElementById('lightbox-theme').textContent = currentTheme.name;
        const sidebar = document.getElementById('lightbox-sidebar');
        sidebar.innerHTML = '';
        data.themes.forEach((theme, idx) => {
            const img = document.createElement('img');
            img.className = 'lightbox-thumb' + (idx === themeIndex ? ' active' : '');
            img.src = theme.src;
            img.alt = theme.name;
            img.onclick = (e) => { e.stopPropagation(); selectTheme(idx); };
            sidebar.appendChild(img);
        });
        document.getElementById('lightbox').classList.add('active');
    }
    function selectTheme(index) {
        const data = screensData[currentScreenId];
        if (!data || !data.themes[index]) return;
        const theme = data.themes[index];
        document.getElementById('lightbox-main').src = theme.src;
        document.getElementById('lightbox-theme').textContent = theme.name;
        document.querySelectorAll('.lightbox-thumb').forEach((thumb, idx) => {
            thumb.classList.toggle('active', idx === index);
        });
    }
    function closeLightbox(event) {
        if (event) event.stopPropagation();
        document.getElementById('lightbox').classList.remove('active');
        currentScreenId = null;
    }
    document.addEventListener('keydown', (e) => {
        if (!document.getElementById('lightbox').classList.contains('active')) return;
        if (e.key === 'Escape') closeLightbox();
        const data = screensData[currentScreenId];
        if (!data) return;
        const thumbs = document.querySelectorAll('.lightbox-thumb');
        const activeIndex = Array.from(thumbs).findIndex(t => t.classList.contains('active'));
        if (e.key === 'ArrowLeft' || e.key === 'ArrowUp') selectTheme((activeIndex - 1 + data.themes.length) % data.themes.length);
        if (e.key === 'ArrowRight' || e.key === 'ArrowDown') selectTheme((activeIndex + 1) % data.themes.length);
    });
</script>""".trimIndent()
}
