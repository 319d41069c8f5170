/*
 * Models a schema node of type 2 that holds an ordered list of child nodes and a list of
 * extensions. Its byte length is the sum of its children's lengths. Equality compares the children
 * position by position. Its XML form nests each child's element and then each extension's element.
 * Columns added through the helper methods are named after the group with a 1-based position
 * suffix.
 */
package SolnoFen;

import java.util.Vector;

public class GroupNode extends SchemaNode {
	private Vector children;
	private Vector extras;
	
	@Override
	public int getType() {
		return 2;
	}
	
	public GroupNode() {
		children = new Vector();
		extras = new Vector();
	}
	
	@Override
	public int getByteLength() {
		int len = 0;
		
		for (int i=0; i<children.size(); i++) {
			SchemaNode def = (SchemaNode) children.get(i);
			len += def.getByteLength();
		}
		return len;
	}

	public int getChildCount() {
		return children.size();
	}
	
	/**
	 * An index at or past the end returns null instead of throwing; a negative index still reaches
	 * Vector.get and throws.
	 */
	public SchemaNode getChild(int i) {
		if (i<children.size())
			return (SchemaNode) children.get(i);
		
		return null;
	}
	
	public void addChild(SchemaNode def) {
		children.add(def);
	}
	
	public void addColumn(int dataType, int cardinality, int scale, boolean nullable) {
		addNamedColumn(dataType, cardinality, scale, nullable, "");
	}
	
	public void addNamedColumn(int dataType, int cardinality, int scale, boolean nullable, String name) {
		ColumnNode def = new ColumnNode();
		// The count is taken before the add, so in a group named g that already has two children
		// the new column is named g.3.
		def.setName(getName()+"."+(getChildCount()+1));
		def.setDataType(dataType);
		def.setCardinality(cardinality);
		def.setScale(scale);
		def.setLabel(name);
		// Only nullable columns get minOccurs 0; otherwise the ColumnNode keeps its own default.
		if (nullable)
			def.setMinOccurs(0);
		addChild(def);
	}
	
	public void addExtra(NodeExtension extra) {
		extras.add(extra);
	}
	
	/**
	 * The given Vector itself is kept, so it must not be null when notifyExtras or toElement runs
	 * later.
	 */
	public void setExtras(Vector newVal) {
		extras = newVal;
	}

	public void notifyExtras(ProcessingContext ctx, int identity, String name, int dataType, int cardinality, int scale, ValueObject pojo) {		
		for (int i=0; i<extras.size(); i++) {
			NodeExtension extra = (NodeExtension) extras.get(i);
			extra.notifyColumn(ctx, identity, name, dataType, cardinality, scale, pojo);
		}		
	}
	
	@Override
	public boolean equalsNode(SchemaNode j) {
		if (j.getType()!=2)
			return false;
		
		if (!super.equalsNode(j))
			return false;
		
		GroupNode g2 = (GroupNode) j;
		
		Vector children2 = children;
		Vector other2 = g2.children;
		
		if (children2==null)
			children2 = new Vector();
		if (other2==null)
			other2 = new Vector();
		
		if (children2.size()!=other2.size())
			return false;
		
		for (int i=0; i<children2.size(); i++) {
			SchemaNode def1 = (SchemaNode) children2.get(i);
			SchemaNode def2 = (SchemaNode) other2.get(i);
			
			if (def1.getType()!=def2.getType())
				return false;
			
			if (!def1.equalsNode(def2))
				return false;
		}
	
		return true;
	}

	@Override
	public XmlElement toElement() {
		Vector attrs = new Vector();
		attrs.add(XmlBuilder.attribute("name", getName()));		
		attrs.add(XmlBuilder.attribute("minOccurs", getMinOccurs()));		
		attrs.add(XmlBuilder.attribute("maxOccurs", getMaxOccurs()));							
		XmlElement elem = XmlBuilder.element("cde", attrs, "");

		for (int i=0; i<getChildCount(); i++) {
			SchemaNode childDef = getChild(i);
			elem.addChild(childDef.toElement());
		}
		for (int i=0; i<extras.size(); i++) {
			NodeExtension extra = (NodeExtension) extras.get(i);
			elem.addChild(extra.toElement());
		}
		return elem;
	}
}
