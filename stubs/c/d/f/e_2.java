// Stand-in for androidx.core.util.Pair under its R8 name (e_2.a is Pair.create), for the decompiled gms common/q/b_2.
package c.d.f;

public class e_2<F, S> {
	public final F first;
	public final S second;

	public e_2(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> e_2<A, B> a(A first, B second) {
		return new e_2<A, B>(first, second);
	}
}
