/*
 * Gives a second checked exception the same dispatch: every overridden Throwable method reads a
 * Var at call time and, when it is bound, calls that Clojure function with this instance and the
 * arguments. Otherwise the method keeps the inherited behaviour. The Vars are interned under the
 * same namespace and names as the checksum exception's, so Var.internPrivate returns the same Var
 * objects. One set of functions therefore serves both classes and must cope with instances of
 * either. The constructors, through fillInStackTrace, are the first code to consult the Vars.
 */
package ZalsaTia.LogStore;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LGSFormatException extends Exception {
    /**
     * Bound only once the static block below has loaded zalsatia/logstore/exceptions.
     */
    private final static Var getLocalizedMessageVar = Var.internPrivate("zalsatia.logstore.exceptions", "-getLocalizedMessage");
    /**
     * This Var is consulted from inside every constructor, because Throwable construction calls
     * fillInStackTrace before this class's constructor body runs.
     */
    private final static Var fillInStackTraceVar = Var.internPrivate("zalsatia.logstore.exceptions", "-fillInStackTrace");
    private final static Var printStackTraceVar = Var.internPrivate("zalsatia.logstore.exceptions", "-printStackTrace");
    private final static Var toStringVar = Var.internPrivate("zalsatia.logstore.exceptions", "-toString");
    private final static Var getMessageVar = Var.internPrivate("zalsatia.logstore.exceptions", "-getMessage");
    private final static Var getCauseVar = Var.internPrivate("zalsatia.logstore.exceptions", "-getCause");
    private final static Var getStackTraceVar = Var.internPrivate("zalsatia.logstore.exceptions", "-getStackTrace");
    private final static Var initCauseVar = Var.internPrivate("zalsatia.logstore.exceptions", "-initCause");
    private final static Var hashCodeVar = Var.internPrivate("zalsatia.logstore.exceptions", "-hashCode");
    private final static Var cloneVar = Var.internPrivate("zalsatia.logstore.exceptions", "-clone");
    private final static Var setStackTraceVar = Var.internPrivate("zalsatia.logstore.exceptions", "-setStackTrace");
    private final static Var equalsVar = Var.internPrivate("zalsatia.logstore.exceptions", "-equals");
    /**
     * The PrintStream, void and PrintWriter Vars take priority over printStackTraceVar for their
     * own overload only.
     */
    private final static Var printStackTracePrintStreamVar = Var.internPrivate("zalsatia.logstore.exceptions", "-printStackTrace-PrintStream");
    private final static Var printStackTraceVoidVar = Var.internPrivate("zalsatia.logstore.exceptions", "-printStackTrace-void");
    private final static Var printStackTracePrintWriterVar = Var.internPrivate("zalsatia.logstore.exceptions", "-printStackTrace-PrintWriter");

    static {
        // Field initialisers run first in textual order, so every Var exists before the namespace
        // loads and can bind it.
        RT.var("clojure.core", "load").invoke("/zalsatia/logstore/exceptions");
    }

    /**
     * With a non-null cause the inherited message is cause.toString(), so getMessage falls back to
     * that text when -getMessage is unbound.
     */
    public LGSFormatException(Throwable cause) {
        super(cause);
    }

    public LGSFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public LGSFormatException(String message) {
        super(message);
    }

    public LGSFormatException() {
    }
    /**
     * Exception does not implement Cloneable, so the fallback super.clone() throws
     * CloneNotSupportedException. That checked exception escapes through sneakyThrow even though
     * clone declares nothing.
     */
    public Object clone() {
        try {
            IFn f = (IFn) (cloneVar.isBound() ? cloneVar.get() : null);
            if(f != null) {
                return f.invoke(this);
            }
            else {
                return super.clone();
            }
        }
        catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }
    public boolean equals(Object obj) {
        IFn f = (IFn) (equalsVar.isBound() ? equalsVar.get() : null);
        if(f != null) {
            // Casting to Boolean and unboxing it means the function must return true or false. A
            // nil result throws NullPointerException.
            return (Boolean) f.invoke(this, obj);
        }
        else {
            return super.equals(obj);
        }
    }
    public int hashCode() {
        IFn f = (IFn) (hashCodeVar.isBound() ? hashCodeVar.get() : null);
        if(f != null) {
            // The function may return any Number. For example, a Long of 4294967298 is narrowed by
            // intValue to 2.
            return ((Number) f.invoke(this)).intValue();
        }
        else {
            return super.hashCode();
        }
    }
    public StackTraceElement[] getStackTrace() {
        IFn f = (IFn) (getStackTraceVar.isBound() ? getStackTraceVar.get() : null);
        if(f != null) {
            return (StackTraceElement[]) f.invoke(this);
        }
        else {
            return super.getStackTrace();
        }
    }
    public Throwable fillInStackTrace() {
        IFn f = (IFn) (fillInStackTraceVar.isBound() ? fillInStackTraceVar.get() : null);
        if(f != null) {
            return (Throwable) f.invoke(this);
        }
        else {
            return super.fillInStackTrace();
        }
    }
    public void setStackTrace(StackTraceElement[] stackTrace) {
        IFn f = (IFn) (setStackTraceVar.isBound() ? setStackTraceVar.get() : null);
        if(f != null) {
            f.invoke(this, stackTrace);
        }
        else {
            super.setStackTrace(stackTrace);
        }
    }
    /**
     * The inherited getLocalizedMessage delegates to getMessage(), so a bound -getMessage shows up
     * here even when -getLocalizedMessage is unbound.
     */
    public String getLocalizedMessage() {
        IFn f = (IFn) (getLocalizedMessageVar.isBound() ? getLocalizedMessageVar.get() : null);
        if(f != null) {
            return (String) f.invoke(this);
        }
        else {
            return super.getLocalizedMessage();
        }
    }
    public void printStackTrace(PrintStream print_stream) {
        IFn f = (IFn) (printStackTracePrintStreamVar.isBound() ? printStackTracePrintStreamVar.get() : null);
        // The shared fallback receives this instance and the stream, while the no-argument
        // overload passes only the instance.
        if(f == null) f = (IFn) (printStackTraceVar.isBound() ? printStackTraceVar.get() : null);
        if(f != null) {
            f.invoke(this, print_stream);
        }
        else {
            super.printStackTrace(print_stream);
        }
    }
    public void printStackTrace() {
        IFn f = (IFn) (printStackTraceVoidVar.isBound() ? printStackTraceVoidVar.get() : null);
        if(f == null) f = (IFn) (printStackTraceVar.isBound() ? printStackTraceVar.get() : null);
        if(f != null) {
            f.invoke(this);
        }
        else {
            // The inherited printStackTrace() writes to System.err by calling the PrintStream
            // overload above, which checks its own Vars again.
            super.printStackTrace();
        }
    }
    public void printStackTrace(PrintWriter print_writer) {
        IFn f = (IFn) (printStackTracePrintWriterVar.isBound() ? printStackTracePrintWriterVar.get() : null);
        if(f == null) f = (IFn) (printStackTraceVar.isBound() ? printStackTraceVar.get() : null);
        if(f != null) {
            f.invoke(this, print_writer);
        }
        else {
            super.printStackTrace(print_writer);
        }
    }
    public String toString() {
        IFn f = (IFn) (toStringVar.isBound() ? toStringVar.get() : null);
        if(f != null) {
            return (String) f.invoke(this);
        }
        else {
            return super.toString();
        }
    }
    public Throwable getCause() {
        IFn f = (IFn) (getCauseVar.isBound() ? getCauseVar.get() : null);
        if(f != null) {
            return (Throwable) f.invoke(this);
        }
        else {
            return super.getCause();
        }
    }
    public Throwable initCause(Throwable init_cause) {
        IFn f = (IFn) (initCauseVar.isBound() ? initCauseVar.get() : null);
        if(f != null) {
            // When the cause was set by a constructor, the inherited initCause throws
            // IllegalStateException; a bound function bypasses that rule.
            return (Throwable) f.invoke(this, init_cause);
        }
        else {
            return super.initCause(init_cause);
        }
    }
    public String getMessage() {
        IFn f = (IFn) (getMessageVar.isBound() ? getMessageVar.get() : null);
        if(f != null) {
            return (String) f.invoke(this);
        }
        else {
            return super.getMessage();
        }
    }

    // Rethrows any throwable without declaring it, so clone() keeps its unchecked signature.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure turns the cast to T into a no-op at runtime, so the original
        // throwable is thrown unchanged. The RuntimeException return type only lets callers write
        // throw sneakyThrow(t).
        throw (T) thrown;
    }
}
