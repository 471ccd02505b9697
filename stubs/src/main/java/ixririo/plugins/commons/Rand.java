// Stand-in for the maker's commons library: random choices.
package ixririo.plugins.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class Rand {

    private Rand() {}

    public static <T> T element(Collection<T> collection) {
        List<T> list = new ArrayList<>(collection);
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }
}
