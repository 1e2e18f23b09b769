/*
 * Wraps a Vector as an ordered list that grows from the given initial capacity; get and set need a
 * position below size, as Vector's elementAt and setElementAt require.
 */
import java.util.Vector;

/**
 * Ordered list of objects, such as the lines of the scrolling text.
 */
public class ObjectList {
	private Vector items;

	public ObjectList(int capacity){
		this.items = new Vector(capacity);
	}

	public int size(){
		return this.items.size();
	}

	public void add(Object item){
		this.items.addElement(item);
	}

	public Object get(int index){
		return this.items.elementAt(index);
	}

	public void set(int index, Object item){
		this.items.setElementAt(item, index);
	}
}
