import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Makes current library res/ folders compile against Debian's API-29 framework-res.apk with its aapt2:
 * drops qualifier folders for API 30 and later, inlines &lt;macro&gt; resources (unknown to that aapt2) and
 * strips the framework attributes that API 29 lacks. Run as {@code java ResFilter.java dir...}; edits in place.
 */
public class ResFilter {
    static final String[] MISSING_ATTRS = {"lStar", "windowSplashScreenBackground", "windowSplashScreenAnimatedIcon",
            "windowSplashScreenAnimationDuration", "windowSplashScreenBrandingImage", "windowSplashScreenIconBackgroundColor",
            "windowBlurBehindRadius", "windowBlurBehindEnabled", "windowBackgroundBlurRadius", "dialogCornerRadius_v31",
            "windowLayoutInDisplayCutoutMode_v30", "fontVariationSettings_v30", "textFontWeight_v30", "preferMinimalPostProcessing"};
    static final Pattern QUALIFIER_API = Pattern.compile("-v(\\d+)(?:-|$)");
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws IOException {
        for (String arg : args) {
            filter(Path.of(arg));
        }
    }

    static void filter(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).toList();
        }
        for (Path dir : dirs) {
            Matcher m = QUALIFIER_API.matcher(dir.getFileName().toString());
            if (m.find() && Integer.parseInt(m.group(1)) >= 30) {
                delete(dir);
            }
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        Map<String, String> macros = new LinkedHashMap<>();
        Map<Path, String> texts = new LinkedHashMap<>();
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            Matcher m = MACRO.matcher(text);
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
            }
            texts.put(file, MACRO.matcher(text).replaceAll(""));
        }
        for (Map.Entry<Path, String> e : texts.entrySet()) {
            String text = e.getValue();
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                text = MACRO_REF.matcher(text).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), "@null")));
            }
            for (String attr : MISSING_ATTRS) {
                text = text.replaceAll("<item\\s+name=\"android:" + attr + "\"[^>]*>[^<]*</item>\\s*", "")
                        .replaceAll("<attr\\s+name=\"android:" + attr + "\"\\s*/>\\s*", "")
                        .replaceAll("\\s+android:" + attr + "=\"[^\"]*\"", "");
            }
            Files.writeString(e.getKey(), text, StandardCharsets.UTF_8);
        }
    }

    static void delete(Path dir) throws IOException {
        List<Path> all = new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            s.forEach(all::add);
        }
        all.sort(Comparator.reverseOrder());
        for (Path p : all) {
            Files.delete(p);
        }
    }
}
