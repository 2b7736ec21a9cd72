// Stand-in for the com.rabbit.gbd engine, which can't be had.
// The listener the game implements; the application's frame loop calls it.
package com.rabbit.gbd.c;

/** a() = run one frame (update and draw), b() and c() = on pause, d() = on resume, e() = start. */
public interface i {
	void a();

	void b();

	void c();

	void d();

	void e();
}
