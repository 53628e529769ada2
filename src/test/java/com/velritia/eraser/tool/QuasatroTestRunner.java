package com.velritia.eraser.tool;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Does the host's part that Android does before Application.onCreate: it creates the manifest's
 * content providers (Facebook's init provider among them).
 */
public class QuasatroTestRunner extends RobolectricTestRunner {
	/**
	 * Robolectric creates the runner reflectively and passes the test class; this constructor must
	 * stay public.
	 */
	public QuasatroTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
			throws Throwable {
		// The environment is typed Object here, so the setter is looked up by name at run time.
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		environment.getClass().getMethod("setInstallContentProviders", boolean.class)
				.invoke(environment, true);
		// The flag is set first because the super call sets up the application, and only then are
		// the providers created.
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
