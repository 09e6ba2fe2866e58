// Stand-in for Minecraft's WrittenBookContentComponent.
package net.minecraft;

import java.util.List;

public final class class_9302 {
    private final class_9262<String> title;
    private final List<class_9262<class_2561>> pages;

    // The author, generation and resolved are not kept.
    public class_9302(class_9262<String> title, String author, int generation, List<class_9262<class_2561>> pages, boolean resolved) {
        this.title = title;
        this.pages = List.copyOf(pages);
    }

    public List<class_2561> method_57525(boolean filtered) { return pages.stream().map(p -> p.method_57140(filtered)).toList(); }

    // Driver: the raw title.
    public String titleText() { return title.method_57140(false); }
}
