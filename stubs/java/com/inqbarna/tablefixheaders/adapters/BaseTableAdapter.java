// Stand-in for TableFixHeaders' BaseTableAdapter (com.inqbarna.tablefixheaders.adapters), which is
// not served here: the abstract base that app adapters extend; subclasses supply every
// TableAdapter method.
package com.inqbarna.tablefixheaders.adapters;

public abstract class BaseTableAdapter implements TableAdapter {
}
