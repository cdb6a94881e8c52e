/*
 * Turns a String or a ByteBuffer into a LogStoreMap whose behaviour comes from Clojure functions
 * in zalsatia.logstore.java. A constructor passes its argument to lgs-init and hands one element
 * of the result to the superclass constructor. Each overridden method then reads its Var on every
 * call: when the Var is bound it invokes the lgs- function with this instance and the arguments,
 * and otherwise it uses the inherited method. messages has no inherited counterpart, so it throws
 * when its function is unbound. The static block loads the namespace during class initialisation,
 * before any constructor can run.
 */
package ZalsaTia;

import clojure.lang.IFn;
import clojure.lang.LazySeq;
import clojure.lang.RT;
import clojure.lang.Var;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class LogStore_2 extends LogStoreMap {
    /**
     * Unlike every other Var here, an unbound lgs-init has no fallback, so construction fails.
     */
    private final static Var initVar = Var.internPrivate("zalsatia.logstore.java", "lgs-init");
    private final static Var containsKeyVar = Var.internPrivate("zalsatia.logstore.java", "lgs-containsKey");
    private final static Var sizeVar = Var.internPrivate("zalsatia.logstore.java", "lgs-size");
    private final static Var valuesVar = Var.internPrivate("zalsatia.logstore.java", "lgs-values");
    private final static Var keySetVar = Var.internPrivate("zalsatia.logstore.java", "lgs-keySet");
    private final static Var isEmptyVar = Var.internPrivate("zalsatia.logstore.java", "lgs-isEmpty");
    private final static Var removeVar = Var.internPrivate("zalsatia.logstore.java", "lgs-remove");
    private final static Var messagesVar = Var.internPrivate("zalsatia.logstore.java", "lgs-messages");
    private final static Var toStringVar = Var.internPrivate("zalsatia.logstore.java", "lgs-toString");
    private final static Var clearVar = Var.internPrivate("zalsatia.logstore.java", "lgs-clear");
    private final static Var putVar = Var.internPrivate("zalsatia.logstore.java", "lgs-put");
    private final static Var entrySetVar = Var.internPrivate("zalsatia.logstore.java", "lgs-entrySet");
    private final static Var putAllVar = Var.internPrivate("zalsatia.logstore.java", "lgs-putAll");
    private final static Var containsValueVar = Var.internPrivate("zalsatia.logstore.java", "lgs-containsValue");
    private final static Var getVar = Var.internPrivate("zalsatia.logstore.java", "lgs-get");
    private final static Var hashCodeVar = Var.internPrivate("zalsatia.logstore.java", "lgs-hashCode");
    private final static Var cloneVar = Var.internPrivate("zalsatia.logstore.java", "lgs-clone");
    private final static Var equalsVar = Var.internPrivate("zalsatia.logstore.java", "lgs-equals");
    /**
     * The two overload-specific get Vars are tried before the shared getVar, so each get overload
     * can be redefined separately.
     */
    private final static Var getStringVar = Var.internPrivate("zalsatia.logstore.java", "lgs-get-String");
    private final static Var getObjectVar = Var.internPrivate("zalsatia.logstore.java", "lgs-get-Object");

    static {
        // Loading here guarantees that lgs-init is bound, if the namespace defines it, before any
        // constructor calls initialise.
        RT.var("clojure.core", "load").invoke("/zalsatia/logstore/java");
    }

    public LogStore_2(String data) {
        // initialise is static because the superclass constructor must run before any instance
        // method may be called.
        super(initialise(data));
    }

    public LogStore_2(ByteBuffer buffer) {
        super(initialise(buffer));
    }

    /**
     * The String and ByteBuffer constructors both come here, so lgs-init must handle both argument
     * types.
     */
    private static Object initialise(Object data_buffer) {
        IFn f = (IFn) (initVar.isBound() ? initVar.get() : null);
        if(f == null) throw new UnsupportedOperationException("zalsatia.logstore.java/lgs-init not defined");
        // The result is indexed twice. For example, a result of [[m a] b] gives m to the
        // superclass. An empty result, or an empty first element, makes RT.nth throw instead.
        return RT.nth(RT.nth(f.invoke(data_buffer), 0), 0);
    }
    public Object clone() {
        IFn f = (IFn) (cloneVar.isBound() ? cloneVar.get() : null);
        if(f != null) {
            // Whatever the function returns is passed straight out; nothing checks that it is a
            // LogStore_2.
            return f.invoke(this);
        }
        else {
            return super.clone();
        }
    }
    public boolean equals(Object o) {
        IFn f = (IFn) (equalsVar.isBound() ? equalsVar.get() : null);
        if(f != null) {
            // The function must return a Boolean. A nil result fails with NullPointerException
            // when it is unboxed.
            return (Boolean) f.invoke(this, o);
        }
        else {
            return super.equals(o);
        }
    }
    public Set keySet() {
        IFn f = (IFn) (keySetVar.isBound() ? keySetVar.get() : null);
        if(f != null) {
            // The result must be a java.util.Set, or the cast throws ClassCastException.
            return (Set) f.invoke(this);
        }
        else {
            return super.keySet();
        }
    }
    public Object remove(Object key) {
        IFn f = (IFn) (removeVar.isBound() ? removeVar.get() : null);
        if(f != null) {
            return f.invoke(this, key);
        }
        else {
            return super.remove(key);
        }
    }
    public boolean containsKey(Object k) {
        IFn f = (IFn) (containsKeyVar.isBound() ? containsKeyVar.get() : null);
        if(f != null) {
            return (Boolean) f.invoke(this, k);
        }
        else {
            return super.containsKey(k);
        }
    }
    public int hashCode() {
        IFn f = (IFn) (hashCodeVar.isBound() ? hashCodeVar.get() : null);
        if(f != null) {
            // Any Number works. For example, a Long of 4294967296 narrows through intValue to 0.
            return ((Number) f.invoke(this)).intValue();
        }
        else {
            return super.hashCode();
        }
    }
    public boolean isEmpty() {
        IFn f = (IFn) (isEmptyVar.isBound() ? isEmptyVar.get() : null);
        if(f != null) {
            return (Boolean) f.invoke(this);
        }
        else {
            return super.isEmpty();
        }
    }
    public Collection values() {
        IFn f = (IFn) (valuesVar.isBound() ? valuesVar.get() : null);
        if(f != null) {
            return (Collection) f.invoke(this);
        }
        else {
            return super.values();
        }
    }
    public int size() {
        IFn f = (IFn) (sizeVar.isBound() ? sizeVar.get() : null);
        if(f != null) {
            return ((Number) f.invoke(this)).intValue();
        }
        else {
            return super.size();
        }
    }
    /**
     * Java picks between the two get overloads by the argument's static type at compile time, so a
     * String held in an Object variable goes to get(Object) instead.
     */
    public Object get(String key) {
        IFn f = (IFn) (getStringVar.isBound() ? getStringVar.get() : null);
        // The lookup order is lgs-get-String, then lgs-get, then the inherited get. get(Object)
        // follows the same order with lgs-get-Object.
        if(f == null) f = (IFn) (getVar.isBound() ? getVar.get() : null);
        if(f != null) {
            return f.invoke(this, key);
        }
        else {
            return super.get(key);
        }
    }
    public void putAll(Map m) {
        IFn f = (IFn) (putAllVar.isBound() ? putAllVar.get() : null);
        if(f != null) {
            // Any value the function returns is discarded, because putAll returns nothing.
            f.invoke(this, m);
        }
        else {
            super.putAll(m);
        }
    }
    public Set entrySet() {
        IFn f = (IFn) (entrySetVar.isBound() ? entrySetVar.get() : null);
        if(f != null) {
            return (Set) f.invoke(this);
        }
        else {
            return super.entrySet();
        }
    }
    public Object put(Object k, Object v) {
        IFn f = (IFn) (putVar.isBound() ? putVar.get() : null);
        if(f != null) {
            // The function's result is returned as it is, so what put reports is decided entirely
            // by lgs-put.
            return f.invoke(this, k, v);
        }
        else {
            return super.put(k, v);
        }
    }
    public void clear() {
        IFn f = (IFn) (clearVar.isBound() ? clearVar.get() : null);
        if(f != null) {
            // The function is called only for its effect on this instance; its result is ignored.
            f.invoke(this);
        }
        else {
            super.clear();
        }
    }
    public boolean containsValue(Object v) {
        IFn f = (IFn) (containsValueVar.isBound() ? containsValueVar.get() : null);
        if(f != null) {
            return (Boolean) f.invoke(this, v);
        }
        else {
            return super.containsValue(v);
        }
    }
    public Object get(Object key) {
        IFn f = (IFn) (getObjectVar.isBound() ? getObjectVar.get() : null);
        if(f == null) f = (IFn) (getVar.isBound() ? getVar.get() : null);
        if(f != null) {
            return f.invoke(this, key);
        }
        else {
            return super.get(key);
        }
    }
    public String toString() {
        IFn f = (IFn) (toStringVar.isBound() ? toStringVar.get() : null);
        if(f != null) {
            // A non-String result from lgs-toString throws ClassCastException here.
            return (String) f.invoke(this);
        }
        else {
            return super.toString();
        }
    }
    public LazySeq messages() {
        IFn f = (IFn) (messagesVar.isBound() ? messagesVar.get() : null);
        if(f != null) {
            // The result must be a clojure.lang.LazySeq specifically; other seq types fail the
            // cast.
            return (LazySeq) f.invoke(this);
        }
        else {
            // There is no inherited messages to fall back on, so an unbound lgs-messages always
            // ends in this exception.
            throw new UnsupportedOperationException("messages (zalsatia.logstore.java/lgs-messages not defined?)");
        }
    }
}
