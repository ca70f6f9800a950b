/*
 * Only keeps a reference to a WorkProcessor, named launcher.
 */
package scheduling

import work.WorkProcessor

class WorkTimer(val launcher: WorkProcessor)
