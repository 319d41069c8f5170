/*
 * Keeps an ordered list of resources, created on the first add. It can return the most recently
 * added resource, iterate over all of them and release them together.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Iterator;

class ResourceList implements Iterable {
    private ArrayList items;

    public ResourceItem addResource(ResourceItem resource) {
        if(this.items == null) {
            this.items = new ArrayList();
        }

        this.items.add(resource);
        return resource;
    }

    public ResourceItem lastResource() {
        if(this.items != null && this.items.size() > 0) {
            return (ResourceItem)this.items.get(this.items.size() - 1);
        } else {
            return null;
        }
    }

    @Override
    public Iterator<ResourceItem> iterator() {
        // Yields an empty iterator before the first add and after closeAll.
        return this.items == null?(new ArrayList()).iterator():this.items.iterator();
    }

    /**
     * Releases the items in the order they were added, then drops the list. A later add starts a
     * new list, and a second closeAll does nothing.
     */
    public void closeAll() {
        if(this.items != null) {
            for(Object item : this.items) {
                if(item instanceof ResourceItem) {
                    ((ResourceItem)item).release();
                }
            }

            this.items = null;
        }

    }
}
